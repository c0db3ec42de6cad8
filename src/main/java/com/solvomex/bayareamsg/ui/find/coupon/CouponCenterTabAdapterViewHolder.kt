/*
 * Plain holder that only wraps an inflated coupon tab row.
 */
package com.solvomex.bayareamsg.ui.find.coupon

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class CouponCenterTabAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
}
