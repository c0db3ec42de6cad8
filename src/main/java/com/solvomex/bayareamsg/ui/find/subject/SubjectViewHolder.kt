package com.solvomex.bayareamsg.ui.find.subject

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Private to this file; holds no view references of its own.
 */
private class SubjectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

}
