/*
 * Plain holder for an inflated item_find row; CinemaAdapter reaches its views through itemView.
 */
package com.solvomex.bayareamsg.ui.find.cinema

import android.view.View

import androidx.recyclerview.widget.RecyclerView

internal class CinemaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
