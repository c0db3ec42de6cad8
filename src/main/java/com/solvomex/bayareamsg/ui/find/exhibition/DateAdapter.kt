/*
 * Lays out a list of Performance days as date cells showing the weekday and the day number,
 * coloured by availability and selection. Every bind attaches a click handler. For an enabled day
 * with a callback set, the handler moves the single selection flag to that day in the shared data
 * list and then reports the position and item to onItemClick. Rows are inflated from the
 * reservation date layout into plain DateViewHolder instances.
 */
package com.solvomex.bayareamsg.ui.find.exhibition

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.utils.TimeCovertUtils
import com.cwh.mvvm_base.utils.ToastUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Performance
import kotlinx.android.synthetic.main.item_reservation_detail_date.view.*

class DateAdapter(mContext: Context, mData: MutableList<Performance>) : BaseRecyclerViewAdapter<Performance>(mContext, mData) {


    // The click handler checks isInitialized first, so a click before this is set never throws.
    lateinit var onItemClick: (position: Int, date: Performance) -> Unit

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = mData[position]
        holder.itemView.week.text = TimeCovertUtils.getWeekOfDate(TimeCovertUtils.convertToMills(data.date, "yyyy-MM-dd"))
        // Takes the last two characters of the yyyy-MM-dd string, which are the zero-padded day of
        // the month.
        holder.itemView.day.text = data.date.substring((data.date.length - 2), data.date.length)
        // Disabled outranks selected: a disabled item is drawn grey with no background even if its
        // isSelect is true.
        if (!data.isEnable) {
            holder.itemView.day.setTextColor(mContext.resources.getColor(R.color.color_A7A7A7))
            holder.itemView.day.background = null
        } else if (data.isSelect) {
            holder.itemView.day.setTextColor(mContext.resources.getColor(R.color.white))
            holder.itemView.day.background = mContext.resources.getDrawable(R.drawable.btn_login_phone)
        } else {
            holder.itemView.day.setTextColor(mContext.resources.getColor(R.color.color_333333))
            holder.itemView.day.background = null
        }
        holder.itemView.day.click {
            //可预约
            if (data.isEnable && ::onItemClick.isInitialized) {
                // Clears every other flag so at most one item is selected. This loop changes only
                // the data, and the cells restyle on their next bind.
                for (index in 0 until mData.size) {
                    mData[index].isSelect = index == position
                }
                onItemClick(position, data)
            } else {
                // Also reached for an enabled day when onItemClick was never set.
                ToastUtils.showToast(mContext, "该日期不可预约")
            }
        }
    }

    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return DateViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_reservation_detail_date, parent, false))
    }
}
