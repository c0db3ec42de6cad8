// Stand-in for SmartRefreshLayout (com.scwang.smart.refresh.layout), written for this app: a pull
// header, reduced to the view that SmartRefreshLayout puts above its content.
package com.scwang.smart.refresh.layout.api;

import android.view.View;

public interface RefreshHeader {
    View getView();
}
