// Stand-in for the Tencent vector map SDK (com.tencent.tencentmap.mapsdk.maps.model), written for
// this app: how the user's position would be shown (icon, accuracy circle colours); kept, not drawn.
package com.tencent.tencentmap.mapsdk.maps.model;

public final class MyLocationStyle {
    BitmapDescriptor icon;
    int strokeColor;
    int fillColor;

    public MyLocationStyle icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public MyLocationStyle fillColor(int color) {
        fillColor = color;
        return this;
    }
}
