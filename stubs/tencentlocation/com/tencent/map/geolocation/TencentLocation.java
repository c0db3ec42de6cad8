// Stand-in for the Tencent location SDK (com.tencent.map.geolocation), written for this app: a
// position fix as TencentLocationManager delivers it.
package com.tencent.map.geolocation;

public final class TencentLocation {
    /** The error code that comes with a good fix. */
    public static final int ERROR_OK = 0;

    private final double latitude;
    private final double longitude;

    TencentLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvider() {
        return "gps";
    }

    public float getAccuracy() {
        return 0f;
    }

    public float getBearing() {
        return 0f;
    }
}
