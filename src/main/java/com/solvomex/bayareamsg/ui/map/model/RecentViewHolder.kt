/*
 * A bare holder that wraps a row view and carries no fields or binding logic.
 */
package com.solvomex.bayareamsg.ui.map.model

import android.view.View

import androidx.recyclerview.widget.RecyclerView

internal class RecentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
