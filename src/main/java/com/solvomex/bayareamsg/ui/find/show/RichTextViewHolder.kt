/*
 * Holds an inflated item_richtext row for RichTextAdapter, keeping no state.
 */
package com.solvomex.bayareamsg.ui.find.show

import android.view.View

import androidx.recyclerview.widget.RecyclerView

internal class RichTextViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
}
