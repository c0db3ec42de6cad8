/*
 * Wraps an item view for RecyclerView and adds no fields or behavior.
 */
package com.solvomex.bayareamsg.ui.find.coupon

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class CouponGuideViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
