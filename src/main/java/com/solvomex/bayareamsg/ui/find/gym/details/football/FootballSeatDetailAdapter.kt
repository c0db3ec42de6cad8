/*
 * Shows booked seats as order-detail rows. Each row joins the seat's time name and place name and
 * shows its unit price in yuan. No click handling is attached to the rows here.
 */
package com.solvomex.bayareamsg.ui.find.gym.details.football

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.GymSeat

class FootballSeatDetailAdapter(mContext: Context, mData: MutableList<GymSeat>) :
    BaseRecyclerViewAdapter<GymSeat>(mContext, mData) {

    lateinit var onItemClick: (pos: Int) -> Unit
    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_order_detail, parent, false)
        return SeatDetailViewHolder(view)
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = mData[position]
        // A timeName of "19:00" and a placeName of "Pitch 3" give "19:00 Pitch 3".
        holder.itemView.findViewById<TextView>(R.id.mTitle).text = "${item.timeName} ${item.placeName}"
        // A unitprice of 80 is shown as "80元".
        holder.itemView.findViewById<TextView>(R.id.mNum).text = "${item.unitprice}元"
    }
}
