/*
 * Plain holder that only wraps the inflated search-row view.
 */
package com.solvomex.bayareamsg.ui.find.search

import android.view.View

import androidx.recyclerview.widget.RecyclerView

internal class SearchShowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
