/*
 * Shows each Seat as a display-only item_order_detail row with its name and its unit price
 * followed by 元; binding sets no click listener.
 */
package com.solvomex.bayareamsg.ui.find.show

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Seat

class SeatDetailAdapter(mContext: Context, mData: MutableList<Seat>) :
    BaseRecyclerViewAdapter<Seat>(mContext, mData) {
    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        SeatDetailViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_order_detail, parent, false)
        )

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var seat = mData[position]
        holder.itemView.findViewById<TextView>(R.id.mTitle).text = seat.name
        // The price is put into the text as-is, so a unitPrice of 80 shows as 80元.
        holder.itemView.findViewById<TextView>(R.id.mNum).text = "${seat.unitPrice}元"
    }

    lateinit var onItemClick: (Int) -> Unit
}
