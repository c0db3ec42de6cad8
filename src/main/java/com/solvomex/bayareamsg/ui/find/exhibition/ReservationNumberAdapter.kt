/*
 * Shows TicketType rows for the user to pick one. Each row shows the ticket name, and the checked
 * entry gets a visible Selected frame and bold text. When totalnum equals salednum, the row is
 * greyed out and gets a label. Tapping a row that is not full makes it the only checked entry in
 * mData, then calls onItemClick. Nothing in this class redraws rows after a tap, and onItemClick
 * must be assigned first or taps are ignored.
 */
package com.solvomex.bayareamsg.ui.find.exhibition

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.cwh.mvvm_base.base.click
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.TicketType

open class ReservationNumberAdapter(mContext: Context, mData: MutableList<TicketType>) :
    BaseRecyclerViewAdapter<TicketType>(mContext, mData) {
    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The row view is inflated without being attached to the parent. The holder keeps no view
        // references, so binding looks each view up by id every time.
        return ResetvationNumberViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_reservation_number, parent, false
            )
        )
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val type = mData[position]
        // Full means exactly equal counts: totalnum 50 with salednum 50 shows the label, but
        // salednum 49 hides it. Both branches set visibility and colour so recycled rows drop the
        // previous row's state.
        if (type.totalnum == type.salednum) {
            holder.itemView.findViewById<TextView>(R.id.subsidy).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.subsidy).text = "已约满"
            holder.itemView.findViewById<TextView>(R.id.mType)
                .setTextColor(mContext.resources.getColor(R.color.color_A7A7A7))
        } else {
            holder.itemView.findViewById<TextView>(R.id.subsidy).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.mType)
                .setTextColor(mContext.resources.getColor(R.color.color_333333))
        }

        // Both branches are needed so a recycled row does not keep another row's selected frame.
        if (type.isCheck) {
            holder.itemView.findViewById<FrameLayout>(R.id.Selected).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<FrameLayout>(R.id.Selected).visibility = View.GONE
        }
        holder.itemView.findViewById<TextView>(R.id.mType).text = type.ticketname
        if (type.isCheck) {
            holder.itemView.findViewById<TextView>(R.id.mType).setTypeface(null, Typeface.BOLD)
        } else {
            holder.itemView.findViewById<TextView>(R.id.mType).setTypeface(null, Typeface.NORMAL)
        }
        // Fully booked ticket types cannot be selected
        holder.itemView.click {
            // Position and type are captured at bind time. An unassigned callback or a full type
            // makes the tap do nothing.
            if (::onItemClick.isInitialized && type.totalnum != type.salednum) {
                // Every entry is rewritten, so at most one stays checked: tapping position 2 of 4
                // leaves only mData[2].isCheck true.
                for (i in 0 until mData.size) {
                    mData[i].isCheck = i == position
                }
                onItemClick(position, type)
            }
        }

    }

    /**
     * Receives the tapped position and its TicketType after the check flags are updated.
     */
    lateinit var onItemClick: (position: Int, any: TicketType) -> Unit
}
