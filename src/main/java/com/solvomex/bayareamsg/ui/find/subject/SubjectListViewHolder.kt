/*
 * Holds no view references; the adapter looks views up itself.
 */
package com.solvomex.bayareamsg.ui.find.subject

import android.view.View

import androidx.recyclerview.widget.RecyclerView

internal class SubjectListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

}
