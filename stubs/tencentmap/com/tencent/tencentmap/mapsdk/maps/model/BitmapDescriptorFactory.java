// Stand-in for the Tencent vector map SDK (com.tencent.tencentmap.mapsdk.maps.model), written for
// this app: makes icons from drawable resource ids.
package com.tencent.tencentmap.mapsdk.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
