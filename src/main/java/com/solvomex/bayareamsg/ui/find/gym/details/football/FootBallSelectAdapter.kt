/*
 * Lists GymSeat entries in rows inflated from item_football_select. Each row shows the seat's
 * timeName in the date view and its placeName in the title view. No click handling is attached to
 * the rows.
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

class FootBallSelectAdapter(mContext: Context, mData: MutableList<GymSeat>) :
    BaseRecyclerViewAdapter<GymSeat>(mContext, mData) {
    lateinit var onItemClick: ((position: Int, sessions: MutableList<GYMType>) -> Unit)

    override fun onCreateContentViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return FootBallSelectAdapterViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_football_select, parent, false)
        )
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val seat = mData[position]
        // Both texts are overwritten on every bind, so a recycled row always shows the current
        // seat.
        holder.itemView.findViewById<TextView>(R.id.date).text =
            seat.timeName
        holder.itemView.findViewById<TextView>(R.id.title).text =
            seat.placeName
    }
}
