/*
 * Holds the inflated category tab row for FirstTabAdapter and adds no fields or binding.
 */
package com.solvomex.bayareamsg.ui.map.model

import android.view.View

import androidx.recyclerview.widget.RecyclerView

internal class CouponCenterTabAdapterViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView)
