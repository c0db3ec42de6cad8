/*
 * Bare holder; the adapter reaches row views through itemView.
 */
package com.solvomex.bayareamsg.ui.find.gym.details

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class GYMServiceAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
}
