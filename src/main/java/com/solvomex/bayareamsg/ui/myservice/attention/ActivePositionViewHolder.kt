/*
 * Wraps an inflated row view as a RecyclerView holder without caching any child views.
 */
package com.solvomex.bayareamsg.ui.myservice.attention

import android.view.View

import androidx.recyclerview.widget.RecyclerView

internal class ActivePositionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
