/*
 * Binds each Seat to an inflated item_seat row showing its name, and passes a tap on the row to
 * onItemDeleteClick with the row position and that seat.
 */
package com.solvomex.bayareamsg.ui.find.show

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.cwh.mvvm_base.base.click
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Seat

class SeatAdapter(mContext: Context, mData: MutableList<Seat>) :
    BaseRecyclerViewAdapter<Seat>(mContext, mData) {
    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        SeatViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_seat, parent, false)
        )

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var seat = mData[position]
        holder.itemView.findViewById<TextView>(R.id.title).text = seat.name
        // The listener is replaced on every bind, so a recycled row reports the position and seat
        // it was last bound to; taps are ignored until the callback is assigned.
        holder.itemView.click {
            if (::onItemDeleteClick.isInitialized) {
                onItemDeleteClick(position, seat)
            }
        }
    }

    lateinit var onItemDeleteClick: (Int, Seat) -> Unit
}
