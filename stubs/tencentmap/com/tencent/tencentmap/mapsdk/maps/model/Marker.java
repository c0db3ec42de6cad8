// Stand-in for the Tencent vector map SDK (com.tencent.tencentmap.mapsdk.maps.model), written for
// this app: a marker on the map (made by TencentMap.addMarker), keeping its position, title, icon,
// tag, flags and whether its info window is shown (it opens only while info windows are enabled).
package com.tencent.tencentmap.mapsdk.maps.model;

public final class Marker {
    final MarkerOptions options;
    BitmapDescriptor icon;
    boolean infoWindowShown;
    private Object tag;
    private boolean infoWindowEnable = true;
    private boolean clickable = true;

    /** Made by TencentMap.addMarker. */
    public Marker(MarkerOptions options) {
        this.options = options;
        this.icon = options.icon;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public boolean isInfoWindowEnable() {
        return infoWindowEnable;
    }

    public void setInfoWindowEnable(boolean enable) {
        infoWindowEnable = enable;
        if (!enable) {
            infoWindowShown = false;
        }
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void showInfoWindow() {
        infoWindowShown = infoWindowEnable;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }
}
