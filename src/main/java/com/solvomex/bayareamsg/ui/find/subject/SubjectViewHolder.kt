package com.solvomex.bayareamsg.ui.find.subject

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Holds no view references of its own.
 */
class SubjectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

}
