/*
 * Holds an item View for RecyclerView and adds no bindings.
 */
package com.solvomex.bayareamsg.ui.myservice.collect

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class NewsCollectViewHolder(itemView:View) : RecyclerView.ViewHolder(itemView) {


}
