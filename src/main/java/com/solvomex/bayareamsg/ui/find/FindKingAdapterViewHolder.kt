/*
 * Holder that FindKingAdapter creates; binding works through itemView directly.
 */
package com.solvomex.bayareamsg.ui.find

import android.view.View

import androidx.recyclerview.widget.RecyclerView

internal class FindKingAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
}
