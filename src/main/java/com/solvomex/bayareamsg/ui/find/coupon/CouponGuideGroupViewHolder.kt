/*
 * Holds a group header row's view, which the adapter reads directly.
 */
package com.solvomex.bayareamsg.ui.find.coupon

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class CouponGuideGroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

}
