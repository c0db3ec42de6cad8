/*
 * Bare holder that only wraps the inflated reservation row view.
 */
package com.solvomex.bayareamsg.ui.find.exhibition

import android.view.View

import androidx.recyclerview.widget.RecyclerView

internal class ResetvationNumberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
