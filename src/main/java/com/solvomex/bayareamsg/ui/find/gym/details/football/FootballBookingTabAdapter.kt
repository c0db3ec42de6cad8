/*
 * Shows GYMProject entries as a single-choice tab strip, drawing each row's selected or unselected
 * look from its isCheck flag. A tap rewrites isCheck across all of mData so only the tapped entry
 * is true. It then reports that entry through onItemClick and redraws the list.
 */
package com.solvomex.bayareamsg.ui.find.gym.details.football

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.cwh.mvvm_base.base.click
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.GYMProject
import kotlinx.android.synthetic.main.item_booking_tab.view.*

class FootballBookingTabAdapter(mContext: Context, mData: MutableList<GYMProject>) :
    BaseRecyclerViewAdapter<GYMProject>(mContext, mData) {

    lateinit var onItemClick: ((it: GYMProject) -> Unit)

    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return TableTitleAdapterHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_booking_tab, parent, false)
        )
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = mData[position]
        holder?.itemView?.mTitle?.text = bean.name
        holder?.itemView?.Selected?.isVisible = bean.isCheck
        holder?.itemView?.unSelected?.isVisible = !bean.isCheck
        if (bean.isCheck) {
            holder?.itemView?.mTitle?.setTextColor(mContext.resources.getColor(R.color.white))
        } else {
            holder?.itemView?.mTitle?.setTextColor(mContext.resources.getColor(R.color.color_3196F9))
        }
        holder?.itemView?.click {
            // Example: with three tabs and a tap on position 1, the flags become false, true,
            // false.
            for (i in 0..mData.size-1) {
                mData[i].isCheck = position == i
            }
            // If onItemClick was never assigned, the flags still change but notifyDataSetChanged
            // is skipped, so the screen shows the old selection until the next rebind.
            if (this::onItemClick.isInitialized) {
                onItemClick.invoke(mData[position])
                notifyDataSetChanged()
            }
        }
    }
}
