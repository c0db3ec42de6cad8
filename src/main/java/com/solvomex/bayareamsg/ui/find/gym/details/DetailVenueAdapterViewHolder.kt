/*
 * Wraps one inflated venue row; the adapter finds its views by id.
 */
package com.solvomex.bayareamsg.ui.find.gym.details

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class DetailVenueAdapterViewHolder(itemView: View):RecyclerView.ViewHolder(itemView) {
}
