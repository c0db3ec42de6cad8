// Stand-in for the Tencent vector map SDK (com.tencent.tencentmap.mapsdk.maps), written for this
// app: the map is a renderer, so this view draws only a plain background; its TencentMap keeps the
// markers, the camera and the listeners. onDestroy() switches my-location off (deactivating the
// location source).
package com.tencent.tencentmap.mapsdk.maps;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final TencentMap map = new TencentMap();

    public MapView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0xE8, 0xE6, 0xE0));
    }

    public TencentMap getMap() {
        return map;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        map.setMyLocationEnabled(false);
    }
}
