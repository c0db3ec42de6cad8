package com.solvomex.bayareamsg.ui.myservice.order

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Holds one row's view for a RecyclerView and adds no bindings of its own.
 */
class OrderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
