/*
 * Holds a row view for RichTextAdapter without caching any child views.
 */
package com.solvomex.bayareamsg.ui.find.exhibition

import android.view.View

import androidx.recyclerview.widget.RecyclerView

internal class RichTextViewHolder : RecyclerView.ViewHolder {
    constructor(itemView: View) : super(itemView) {}
}
