/*
 * Holds an item view for a RecyclerView list, with no binding logic of its own.
 */
package com.solvomex.bayareamsg.ui.map.search

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class RecentViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)
