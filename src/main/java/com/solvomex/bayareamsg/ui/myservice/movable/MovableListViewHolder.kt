/*
 * A plain holder; the adapter reads row views from itemView directly.
 */
package com.solvomex.bayareamsg.ui.myservice.movable

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class MovableListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
