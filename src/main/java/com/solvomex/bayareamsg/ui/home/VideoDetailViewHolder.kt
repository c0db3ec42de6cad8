/*
 * A plain RecyclerView holder that wraps an item view and adds no fields or binding.
 */
package com.solvomex.bayareamsg.ui.home

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class VideoDetailViewHolder(itemView: View) :
    RecyclerView.ViewHolder(
        itemView
    )
