/*
 * Wraps a date row inflated by FootBallDateAdapter, which finds its text views on every bind.
 */
package com.solvomex.bayareamsg.ui.find.gym.details.football

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class DateViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView)
