/*
 * Wraps one seat row for FootBallSelectAdapter, which finds its views on each bind.
 */
package com.solvomex.bayareamsg.ui.find.gym.details.football

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class FootBallSelectAdapterViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView)
