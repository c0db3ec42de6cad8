/*
 * Minimal ViewHolder that only wraps the item view, with no bindings.
 */
package com.solvomex.bayareamsg.ui.myservice.collect

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class MovableCollectViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView){
}
