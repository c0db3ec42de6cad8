// Stand-in for SmartRefreshLayout (com.scwang.smart.refresh.layout), written for this app: the
// layout type handed to header creators. The app calls none of its members.
package com.scwang.smart.refresh.layout.api;

public interface RefreshLayout {
}
