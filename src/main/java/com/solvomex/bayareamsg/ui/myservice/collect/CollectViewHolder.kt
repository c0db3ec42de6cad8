/*
 * Plain holder: rows are reached through itemView's synthetic view properties.
 */
package com.solvomex.bayareamsg.ui.myservice.collect

import android.view.View

import androidx.recyclerview.widget.RecyclerView

internal class CollectViewHolder(itemView: View) :RecyclerView.ViewHolder(itemView)
