// Stand-in for the Tencent vector map SDK (com.tencent.tencentmap.mapsdk.maps), written for this
// app: makes the camera moves TencentMap.moveCamera takes.
package com.tencent.tencentmap.mapsdk.maps;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position);
    }
}
