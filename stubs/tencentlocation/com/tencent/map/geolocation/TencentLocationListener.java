// Stand-in for the Tencent location SDK (com.tencent.map.geolocation), written for this app: what
// TencentLocationManager calls with a fix (and, never here, with status changes).
package com.tencent.map.geolocation;

public interface TencentLocationListener {
    void onLocationChanged(TencentLocation location, int error, String reason);

    void onStatusUpdate(String name, int status, String desc);
}
