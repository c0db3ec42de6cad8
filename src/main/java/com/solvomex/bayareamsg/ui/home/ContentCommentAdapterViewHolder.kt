/*
 * Plain holder for a comment row; binding reads views from itemView.
 */
package com.solvomex.bayareamsg.ui.home

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class ContentCommentAdapterViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView)
