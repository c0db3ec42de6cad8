/*
 * Plain holder for one home-feed row; MediaAdapter finds its child views itself.
 */
package com.solvomex.bayareamsg.ui.home

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class MediaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
