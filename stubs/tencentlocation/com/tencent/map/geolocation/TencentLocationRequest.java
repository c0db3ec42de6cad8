// Stand-in for the Tencent location SDK (com.tencent.map.geolocation), written for this app: a
// request for location updates; it has no options here.
package com.tencent.map.geolocation;

public final class TencentLocationRequest {
    private TencentLocationRequest() {
    }

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }
}
