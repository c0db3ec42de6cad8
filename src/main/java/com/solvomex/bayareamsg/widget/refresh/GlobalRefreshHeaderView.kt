package com.solvomex.bayareamsg.widget.refresh

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.scwang.smart.refresh.layout.api.RefreshHeader

/**
 * The pull-to-refresh header that BayAreaApplication makes the default of every SmartRefreshLayout.
 */
class GlobalRefreshHeaderView(context: Context) : LinearLayout(context), RefreshHeader {

    init {
        gravity = Gravity.CENTER
        addView(TextView(context).apply { text = "下拉刷新" })
    }

    override fun getView(): View = this
}
