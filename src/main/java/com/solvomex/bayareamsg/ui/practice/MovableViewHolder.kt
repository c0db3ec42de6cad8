/*
 * Plain view holder that only keeps the inflated activity row view.
 */
package com.solvomex.bayareamsg.ui.practice

import android.view.View

import androidx.recyclerview.widget.RecyclerView

internal class MovableViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
