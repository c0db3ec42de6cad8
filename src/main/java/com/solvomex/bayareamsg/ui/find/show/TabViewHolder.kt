/*
 * Holds one RecyclerView row view, with no fields or binding logic of its own.
 */
package com.solvomex.bayareamsg.ui.find.show

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class TabViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
