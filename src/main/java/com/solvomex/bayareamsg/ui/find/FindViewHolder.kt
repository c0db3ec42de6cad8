/*
 * Holder with no fields or logic; it only wraps itemView.
 */
package com.solvomex.bayareamsg.ui.find

import android.view.View

import androidx.recyclerview.widget.RecyclerView

internal class FindViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

}
