/*
 * Binds a list of GYMDate entries to date rows, each showing a weekday label and a day-of-month
 * number. Disabled dates are greyed out. Tapping an enabled date makes it the only selected entry
 * in the shared list, reports it through onItemClick, and redraws every row so the highlight
 * moves.
 */
package com.solvomex.bayareamsg.ui.find.gym.details.football

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.cwh.mvvm_base.utils.TimeCovertUtils
import com.cwh.mvvm_base.utils.ToastUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.GYMDate

class FootBallDateAdapter(mContext: Context, mData: MutableList<GYMDate>) :
    BaseRecyclerViewAdapter<GYMDate>(mContext, mData) {
    /**
     * Must be assigned before taps can select. While it is unset, even enabled dates fall through
     * to the "not bookable" toast.
     */
    lateinit var onItemClick: ((position: Int, selectDate: GYMDate) -> Unit)

    override fun onCreateContentViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return DateViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_reservation_detail_date, parent, false)
        )
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val date = mData[position]
        val weeks =
            arrayOf("周一", "周二", "周三", "周四", "周五", "周六", "周日")
        // Parses date.date as yyyy-MM-dd into milliseconds and lets TimeCovertUtils produce the
        // weekday label from that instant.
        holder.itemView.findViewById<TextView>(R.id.week).text =
            TimeCovertUtils.getWeekOfDate(TimeCovertUtils.convertToMills(date.date, "yyyy-MM-dd"))
        // Keeps the last two characters as the day, so a value ending in -07 shows 07. This
        // assumes the string has at least two characters.
        holder.itemView.findViewById<TextView>(R.id.day).text =
            date.date.substring(date.date.length - 2, date.date.length)
        // Disabled dates get grey text and no background whatever isSelect holds. Every branch
        // sets both colour and background, so a recycled row never keeps an earlier highlight.
        if (!date.isEnable) {
            holder.itemView.findViewById<TextView>(R.id.day)
                .setTextColor(
                    mContext.resources.getColor(R.color.color_A7A7A7)
                )
            holder.itemView.findViewById<TextView>(R.id.day)
                .background = null
        } else {
            if (date.isSelect) {
                holder.itemView.findViewById<TextView>(R.id.day)
                    .setTextColor(
                        mContext.resources.getColor(R.color.white)
                    )
                holder.itemView.findViewById<TextView>(R.id.day)
                    .background =
                    mContext.resources.getDrawable(R.drawable.btn_login_phone)
            } else {
                holder.itemView.findViewById<TextView>(R.id.day)
                    .setTextColor(
                        mContext.resources.getColor(R.color.color_333333)
                    )
                holder.itemView.findViewById<TextView>(R.id.day)
                    .background = null
            }
        }
        // The listener is reattached on each bind and captures this row's position and date.
        holder.itemView.findViewById<TextView>(R.id.day).click {
            if (date.isEnable && ::onItemClick.isInitialized) {
                // Clears isSelect on every other entry so that at most one date stays selected.
                for (i in mData.indices) {
                    if (i == position) {
                        mData[i].isSelect = true
                    } else {
                        mData[i].isSelect = false
                    }
                }
                onItemClick(position,date)
                // Does a full refresh because the previously selected row, wherever it sits, must
                // drop its highlight.
                notifyDataSetChanged()
            } else {
                ToastUtils.showToast(mContext, "该日期不可预约")
            }
        }
    }
}
