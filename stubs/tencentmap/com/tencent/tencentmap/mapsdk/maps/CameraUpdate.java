// Stand-in for the Tencent vector map SDK (com.tencent.tencentmap.mapsdk.maps), written for this
// app: a camera move, here only "go to this camera position".
package com.tencent.tencentmap.mapsdk.maps;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
