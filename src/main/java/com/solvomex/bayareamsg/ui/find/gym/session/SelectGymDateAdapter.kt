/*
 * Binds a list of GYMDate items into rows that show the date, a bookable count and a selection
 * marker. Tapping a row marks it as the only checked item and reports its position through
 * onItemClick.
 */
package com.solvomex.bayareamsg.ui.find.gym.session

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.cwh.mvvm_base.base.click
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.GYMDate

open class SelectGymDateAdapter(
    mContext: Context,
    mData: MutableList<GYMDate>,
) : BaseRecyclerViewAdapter<GYMDate>(mContext, mData) {
    /**
     * Taps are ignored entirely, with no selection change, until this is assigned.
     */
    lateinit var onItemClick: (position: Int) -> Unit

    override fun onCreateContentViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        return TabViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_select_gym_date, parent, false)
        )
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getMData()[position]
        holder.itemView.findViewById<TextView>(R.id.mDate).text = item.date ?: ""
        // Shows stocknum followed by a fixed text suffix.
        holder.itemView.findViewById<TextView>(R.id.mNum).text = "${item.stocknum}场可订"
        holder.itemView.findViewById<FrameLayout>(R.id.Selected).visibility =
            if (item.isCheck) View.VISIBLE else View.GONE
        // Position is captured at bind time. Tapping 1 of 3 items sets isCheck to false, true,
        // false. The adapter is not notified here, so markers change only when rows are rebound.
        holder.itemView.click {
            if (::onItemClick.isInitialized) {
                for (index in 0 until getMData().size) {
                    getMData()[index].isCheck = index == position
                }
                onItemClick(position)
            }
        }
    }
}
