/*
 * Holds one item view for a RecyclerView adapter.
 */
package com.solvomex.bayareamsg.ui.home

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class HomeContentViewHolder(itemView: View):RecyclerView.ViewHolder(itemView)
