// Stand-in for ByteDance AppLog (com.bytedance.applog), written for this app: the settings the app
// passes to AppLog.init. Nothing here sends, uploads or runs A/B tests, so the settings only
// need to be accepted.
package com.bytedance.applog;

import com.bytedance.applog.picker.Picker;

public class InitConfig {
    public InitConfig(String appId, String channel) {
    }

    public void setUriConfig(int uriConfig) {
    }

    public void setPicker(Picker picker) {
    }

    public void setAbEnable(boolean abEnable) {
    }

    public void setAutoStart(boolean autoStart) {
    }
}
