/*
 * Plain view holder that only keeps the inflated row view for RecyclerView reuse.
 */
package com.solvomex.bayareamsg.ui.practice

import android.view.View

import androidx.recyclerview.widget.RecyclerView

internal class IngViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
