// Stand-in for the Tencent vector map SDK (com.tencent.tencentmap.mapsdk.maps), written for this
// app: where the map gets the user's position; TencentMap activates it while my-location is on.
package com.tencent.tencentmap.mapsdk.maps;

import android.location.Location;

public interface LocationSource {
    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
