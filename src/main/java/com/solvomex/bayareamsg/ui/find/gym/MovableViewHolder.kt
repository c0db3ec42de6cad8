/*
 * Declares a bare RecyclerView holder with no bound views or behavior.
 */
package com.solvomex.bayareamsg.ui.find.gym

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class MovableViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView)
