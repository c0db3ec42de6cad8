package com.solvomex.bayareamsg.ui.find.gym.category

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Bare holder for item_gym rows; binding reads views through itemView lookups.
 */
internal class SearchGYMAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
