// Stand-in for the Tencent vector map SDK (com.tencent.tencentmap.mapsdk.maps.model), written for
// this app: where the map camera looks (target, zoom level, tilt and bearing in degrees).
package com.tencent.tencentmap.mapsdk.maps.model;

public final class CameraPosition {
    final LatLng target;
    final float zoom;
    final float tilt;
    final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
