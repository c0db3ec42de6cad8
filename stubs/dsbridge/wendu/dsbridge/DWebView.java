// Stand-in for DSBridge's DWebView (wendu.dsbridge), written for this app: a plain WebView. The
// app adds its JavaScript object with addJavascriptInterface, so removing an object by name
// removes that interface.
package wendu.dsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class DWebView extends WebView {
    public DWebView(Context context) {
        super(context);
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void removeJavascriptObject(String namespace) {
        removeJavascriptInterface(namespace);
    }
}
