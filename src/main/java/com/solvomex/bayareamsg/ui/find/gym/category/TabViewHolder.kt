/*
 * Declares a bare RecyclerView holder for tab rows, with no fields or binding logic.
 */
package com.solvomex.bayareamsg.ui.find.gym.category

import android.view.View

import androidx.recyclerview.widget.RecyclerView

internal class TabViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
