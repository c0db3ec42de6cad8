// Stand-in for the Tencent vector map SDK (com.tencent.tencentmap.mapsdk.maps.model), written for
// this app: a marker or location icon, kept as the drawable resource id it names (nothing is drawn).
package com.tencent.tencentmap.mapsdk.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
