package com.solvomex.bayareamsg.ui.find.search

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Holds an item view with no bound fields; private, so visible only in this file.
 */
private class MovableViewHolder(itemView: View):RecyclerView.ViewHolder(itemView) {
}
