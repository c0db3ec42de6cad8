/*
 * Holds one inflated tab row for CouponGuideTabAdapter, with no extra state.
 */
package com.solvomex.bayareamsg.ui.find.coupon

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class CouponGuideTabAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
