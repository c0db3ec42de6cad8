package com.solvomex.bayareamsg.ui.find.search

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Holds an item view with no bound fields.
 */
class RecentViewHolder(itemView: View):RecyclerView.ViewHolder(itemView) {
}
