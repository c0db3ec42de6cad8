// Stand-in for the Tencent vector map SDK (com.tencent.tencentmap.mapsdk.maps.model), written for
// this app: what TencentMap.addMarker makes a Marker from.
package com.tencent.tencentmap.mapsdk.maps.model;

/**
 * Only position, icon and title reach the Marker; the SDK's flat, rotation and anchor settings are
 * stored here but never applied.
 */
public final class MarkerOptions {
    final LatLng position;
    BitmapDescriptor icon;
    boolean flat;
    float rotation;
    float infoWindowAnchorU = 0.5f;
    float infoWindowAnchorV;
    boolean viewInfoWindow;
    String title;

    public MarkerOptions(LatLng position) {
        this.position = position;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions flat(boolean flat) {
        this.flat = flat;
        return this;
    }

    public MarkerOptions rotation(float rotation) {
        this.rotation = rotation;
        return this;
    }

    public MarkerOptions infoWindowAnchor(float u, float v) {
        infoWindowAnchorU = u;
        infoWindowAnchorV = v;
        return this;
    }

    public MarkerOptions viewInfoWindow(boolean viewInfoWindow) {
        this.viewInfoWindow = viewInfoWindow;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }
}
