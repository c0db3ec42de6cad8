/*
 * Holds a row view for OrderDetailAdapter without caching child views.
 */
package com.solvomex.bayareamsg.ui.find.show

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class OrderDetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
}
