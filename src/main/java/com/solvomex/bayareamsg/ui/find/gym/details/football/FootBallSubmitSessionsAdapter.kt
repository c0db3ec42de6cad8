/*
 * Lists GymSeat entries in rows inflated from item_football_submit_sessions, one line of text per
 * seat. The adapter only binds text and attaches no row interaction.
 */
package com.solvomex.bayareamsg.ui.find.gym.details.football

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.GYMType
import com.solvomex.bayareamsg.model.GymSeat

class FootBallSubmitSessionsAdapter(mContext: Context, mData: MutableList<GymSeat>) :
    BaseRecyclerViewAdapter<GymSeat>(mContext, mData) {
    lateinit var onItemClick: ((position: Int, sessions: MutableList<GYMType>) -> Unit)

    override fun onCreateContentViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return FootBallSubmitSessionsAdapterViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_football_submit_sessions, parent, false)
        )
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val seat = mData[position]
        // Joins time and place with a single space, so a timeName of T and a placeName of P show
        // as "T P".
        holder.itemView.findViewById<TextView>(R.id.title).text =
            seat.timeName + " " + seat.placeName
    }
}
