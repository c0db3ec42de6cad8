/*
 * Plain RecyclerView holder for a gym list row view, with no extra fields.
 */
package com.solvomex.bayareamsg.ui.find.gym

import android.view.View

import androidx.recyclerview.widget.RecyclerView

internal class GYMAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

}
