/*
 * Plain view holder for time rows that keeps only the inflated itemView.
 */
package com.solvomex.bayareamsg.ui.find.gym.session

import android.view.View

import androidx.recyclerview.widget.RecyclerView

internal class TableTimeAdapterHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
