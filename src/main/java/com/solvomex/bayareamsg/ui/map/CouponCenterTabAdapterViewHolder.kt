/*
 * A plain ViewHolder that wraps an item view and adds no fields or behavior.
 */
package com.solvomex.bayareamsg.ui.map

import android.view.View

import androidx.recyclerview.widget.RecyclerView

internal class CouponCenterTabAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
