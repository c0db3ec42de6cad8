/*
 * Plain holder wrapping the inflated home item view for SpecialAdapter.
 */
package com.solvomex.bayareamsg.ui.home

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpecialViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
