/*
 * Holds one inflated row view for a RecyclerView and adds no bindings of its own.
 */
package com.solvomex.bayareamsg.ui.find.gym.details.football

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class BOOKINGViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView)
