/*
 * Holds one row view for SecondTabAdapter and has no fields of its own.
 */
package com.solvomex.bayareamsg.ui.map.model

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class SecondTabAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

}
