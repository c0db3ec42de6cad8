// Stand-in for SmartRefreshLayout (com.scwang.smart.refresh.layout), written for this app: makes
// the header of each SmartRefreshLayout created after it is set.
package com.scwang.smart.refresh.layout.listener;

import android.content.Context;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

public interface DefaultRefreshHeaderCreator {
    RefreshHeader createRefreshHeader(Context context, RefreshLayout layout);
}
