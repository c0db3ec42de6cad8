/*
 * Plain holder for billboard rows; the adapter finds the views itself.
 */
package com.solvomex.bayareamsg.ui.practice

import android.view.View

import androidx.recyclerview.widget.RecyclerView

internal class BillboardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
