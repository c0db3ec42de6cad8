/*
 * Wraps an item view for a RecyclerView and adds no binding logic of its own.
 */
package com.solvomex.bayareamsg.ui.search

import android.view.View

import androidx.recyclerview.widget.RecyclerView

internal class RecentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
