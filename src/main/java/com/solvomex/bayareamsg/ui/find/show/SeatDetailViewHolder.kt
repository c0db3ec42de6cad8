/*
 * Plain holder; SeatDetailAdapter looks up the row's views at bind time.
 */
package com.solvomex.bayareamsg.ui.find.show

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class SeatDetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
}
