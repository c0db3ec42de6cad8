/*
 * Plain holder that only keeps the inflated football type row view.
 */
package com.solvomex.bayareamsg.ui.find.gym.details.football

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class FootBallTypeAdapterViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView)
