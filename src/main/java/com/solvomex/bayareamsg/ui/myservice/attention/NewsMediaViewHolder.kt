/*
 * An empty holder that keeps only the item view it is given.
 */
package com.solvomex.bayareamsg.ui.myservice.attention

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class NewsMediaViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {
}
