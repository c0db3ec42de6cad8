/*
 * Binds GymSeat records into bookable cells, each showing stockdesc text, a selection mark, a gray
 * overlay for status 100 and a text color for its state. Taps change the isCheck flags in the
 * shared list directly. With paytype 1 at most one cell is checked; otherwise several may be, as
 * long as the checked cells at one placeid form an unbroken run of time ranges. Accepted taps pass
 * the position to onItemClick, while rejected ones show a toast and skip it.
 */
package com.solvomex.bayareamsg.ui.find.gym.session

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.utils.ToastUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.GymSeat
import kotlinx.android.synthetic.main.item_table_date.view.*

class TableDateAdapter(
    mContext: Context,
    mData: MutableList<GymSeat>,
    val paytype: Int = 1
) :
    BaseRecyclerViewAdapter<GymSeat>(mContext, mData) {
    // The click handler checks isInitialized, so leaving this unset just means taps are not
    // reported.
    lateinit var onItemClick: (Int) -> Unit
    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return TableDateAdapterHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_table_date, parent, false))
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val gymSeat = mData[position]
        holder.itemView.mTime.text = gymSeat.stockdesc
        holder.itemView.Selected.visibility = if (gymSeat.isCheck) View.VISIBLE else View.GONE
        holder.itemView.isEnabled = gymSeat.isEn

        // Any status other than 200 disables the seat in the model itself, so the color below and
        // the click guard both treat it as disabled.
        if (gymSeat.status != 200) {
            gymSeat.isEn = false
        }

        // Enabled cells use color_333333, or color_3196F9 when checked; disabled cells use
        // color_D8D8D8 whatever their isCheck.
        if (gymSeat.isEn) {
            holder.itemView.mTime.setTextColor(mContext.resources.getColor(R.color.color_333333))

            if (gymSeat.isCheck) {
                holder.itemView.mTime.setTextColor(mContext.resources.getColor(R.color.color_3196F9))
            }
        } else {
            holder.itemView.mTime.setTextColor(mContext.resources.getColor(R.color.color_D8D8D8))
        }
        holder.itemView.gray.visibility = if (gymSeat.status == 100) View.VISIBLE else View.GONE
        holder.itemView.click {
            if (!gymSeat.isEn) {
                return@click
            }
            // In single-choice mode, tapping the checked cell clears it, and tapping another
            // checks it and clears every other cell.
            if (paytype == 1) {
                if (mData[position].isCheck) {
                    mData[position].isCheck = false
                } else {
                    for (i in mData.indices) {
                        mData[i].isCheck = i == position
                    }
                }
            } else {
                // Checked seats are gathered from all places, but only those sharing the tapped
                // seat's placeid are compared below.
                val nowSelectList = mutableListOf<GymSeat>()
                for (i in mData.indices) {
                    if (mData[i].isCheck) {
                        nowSelectList.add(mData[i])
                    }
                }

                if (mData[position].isCheck) {
                    //移除
                    val currentArray = mData[position].timeName.split("-")
                    val currentStart = currentArray[0]
                    val currentEnd = currentArray[1]
                    var can = false //后一段是否已选
                    var can2 = false //前一段是否已选
                    nowSelectList.forEach {
                        if (mData[position].placeid == it.placeid) {
                            val it1 = it.timeName.split("-")
                            val it1Start = it1[0]
                            val it1End = it1[1]
                            if (currentEnd == it1Start) {
                                can = true
                            }
                            if (currentStart == it1End) {
                                can2 = true
                            }
                        }
                    }

                    // Unchecking is refused only when both neighbors are checked, because that
                    // would split the run. For example, with 10:00-11:00, 11:00-12:00 and
                    // 12:00-13:00 checked, tapping the middle one matches both sides and is
                    // rejected.
                    if (!(can && can2)) {
                        mData[position].isCheck = false
                    } else {
                        ToastUtils.showToast(mContext, "必须选择连续的订场")
                        return@click
                    }

                } else {

                    //判断是不是连号
                    //现在选择的
                    if (nowSelectList.isEmpty()) {
                        // The first pick is always accepted.
                        mData[position].isCheck = true
                    } else {
                        //跟已经选择的是不是有关联
                        val currentArray = mData[position].timeName.split("-")
                        val currentStart = currentArray[0]
                        val currentEnd = currentArray[1]
                        var can = false //是否与已选的相连
                        nowSelectList.forEach {
                            if (mData[position].placeid == it.placeid) {
                                val it1 = it.timeName.split("-")
                                val it1Start = it1[0]
                                val it1End = it1[1]
                                if (currentEnd == it1Start) {
                                    can = true
                                }
                                if (currentStart == it1End) {
                                    can = true
                                }
                            }
                        }

                        // A new seat must touch a checked seat of the same placeid at either end.
                        // If checked seats exist only at other places, can stays false and the tap
                        // is rejected.
                        if (can) {
                            mData[position].isCheck = true
                        } else {
                            ToastUtils.showToast(mContext, "必须选择连续的订场")
                            return@click
                        }
                    }
                }
            }
            // Only accepted taps reach this point, and nothing in the handler redraws the views.
            if (this::onItemClick.isInitialized) {
                onItemClick.invoke(position)
            }
        }
    }

}
