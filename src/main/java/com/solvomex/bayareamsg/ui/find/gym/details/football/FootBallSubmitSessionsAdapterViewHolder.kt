/*
 * Wraps one session row for FootBallSubmitSessionsAdapter, which sets its title text on bind.
 */
package com.solvomex.bayareamsg.ui.find.gym.details.football

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class FootBallSubmitSessionsAdapterViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView)
