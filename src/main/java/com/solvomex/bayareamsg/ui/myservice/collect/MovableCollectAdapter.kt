/*
 * Shows a list of Movable items as rows with an image, title and end date, and switches between a
 * selection mode and a browse mode. In selection mode each row shows a checkbox, and a user change
 * to it updates the item's isCheck flag. It then posts HasCheckedEvent and IsAllCheckedEvent on
 * the default EventBus, so other screens can track whether any or all rows are checked. In browse
 * mode, tapping a row opens a web page chosen by type. checkBoxVisible and setAllCheckBox change
 * every item and then redraw the whole list.
 */
package com.solvomex.bayareamsg.ui.myservice.collect

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.cwh.mvvm_base.utils.LogUtils
import com.cwh.mvvm_base.utils.TimeCovertUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.api.H5Address
import com.solvomex.bayareamsg.model.Movable
import com.solvomex.bayareamsg.model.event.checkbox.HasCheckedEvent
import com.solvomex.bayareamsg.model.event.checkbox.IsAllCheckedEvent
import com.solvomex.bayareamsg.ui.webview.WebViewActivity
import com.solvomex.bayareamsg.utils.GlideUtils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.item_collect.view.*

import org.greenrobot.eventbus.EventBus

internal class MovableCollectAdapter(
    mContext: Context,
    mData: MutableList<Movable>,
    var type: Int
) : BaseRecyclerViewAdapter<Movable>(mContext, mData) {

    override fun onCreateContentViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_collect, parent, false)
        return MovableCollectViewHolder(
            view
        )
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val movableData = mData[position]
        holder.itemView.mCbSelect.visibility = if (movableData.checkBoxVisible) View.VISIBLE else View.GONE

        holder.itemView.mCbSelect.isChecked = movableData.isCheck
        // The isPressed guard makes only user touches post events, so setting isChecked during
        // binding or on a recycled holder stays silent.
        holder.itemView.mCbSelect.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed){

            // 改变被点击的条目的 check 值
            mData[position].isCheck = isChecked

            // Unchecking one row always clears "all checked", and clears "has checked" only when
            // no item is left checked.
            if (!isChecked) {
                    EventBus.getDefault().post(IsAllCheckedEvent(false))
                    // 判断没有任何选中 则发送hasChecked 为false的事件
                    if (mData.none { it.isCheck }) EventBus.getDefault().post(HasCheckedEvent(false))
            } else {
                    // 判断只要有一个选中 则发送hasChecked 为true的事件
                EventBus.getDefault().post(HasCheckedEvent(true))
                // 判断是否全部选中 选中则发布全部选中事件
                for (item in mData) {
                    LogUtils.d(item.isCheck.toString())
                    // Leaves the listener at the first unchecked item, so IsAllCheckedEvent(true)
                    // is posted only when every item is checked: with 3 items and the third
                    // unchecked, nothing is posted.
                    if (!item.isCheck) return@setOnCheckedChangeListener
                }
                EventBus.getDefault().post(IsAllCheckedEvent(true))
            }
        }}


                //to deal with pic
        val pic = movableData.actpics ?: ""
            GlideUtils.loadRoundImage(
               mContext,
                pic,
            R.drawable.pay_unclick_bg,
            R.drawable.pay_unclick_bg,
            imageView = holder.itemView.mIcon
        )


        //to deal with data
        holder.itemView.mTitle.text = movableData.topic ?: ""
        // Hidden and reset on every bind so a recycled row never keeps an old date when enddate is
        // null.
        holder.itemView.mTip.visibility = View.GONE
        holder.itemView.mTvTime.text = ""
        movableData.enddate?.let {
            // The end date becomes millis, then text like "MM/dd" plus the weekday from
            // TimeCovertUtils.
            val mills = TimeCovertUtils.convertToMills(it)
            val sdf = SimpleDateFormat("MM/dd", Locale.CHINA)
            holder.itemView.mTvTime.text = "活动时间: ${
                sdf.format(Date(mills))
            } ${TimeCovertUtils.getWeekOfDate(mills)}"
        }

        holder.itemView.click {
            if (movableData.checkBoxVisible) {
                movableData.isCheck = !movableData.isCheck
                holder.itemView.mCbSelect.apply {
                    // Marking the checkbox as pressed around the isChecked change lets the guarded
                    // listener treat a row tap like a direct checkbox tap and post the same
                    // events.
                    isPressed = true
                    isChecked = movableData.isCheck
                    isPressed = false
                }
            } else {
                // Type 1 appends the id to the activity page address, type 2 to the course page
                // address, and any other type does nothing.
                when (type) {
                    1 -> {
                        WebViewActivity.startWebActivity(
                            H5Address.ACTIVITY_DESC + movableData.id,
                            mContext,
                            "活动详情"
                        )
                    }
                    2 -> {
                        WebViewActivity.startWebActivity(
                            H5Address.COURSE_DESC + movableData.id,
                            mContext,
                            "活动详情"
                        )
                    }
                    else -> {
                    }
                }
            }
        }
    }


    /**
     * Turning selection mode on or off also unchecks every item, and no events are posted for
     * this.
     */
    fun checkBoxVisible(it: Boolean) {
        mData.forEach { movableData ->
            movableData.checkBoxVisible = it
            movableData.isCheck = false
        }
        notifyDataSetChanged()
    }

    /**
     * Checks or unchecks every item without posting events, because the rebind sets the checkboxes
     * without a press.
     */
    fun setAllCheckBox(it: Boolean){
        mData.forEach { movableData ->
            movableData.isCheck = it
        }
        notifyDataSetChanged()
    }
}
