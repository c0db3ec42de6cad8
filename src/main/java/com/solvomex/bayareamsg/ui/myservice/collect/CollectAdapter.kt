/*
 * Shows a list of collected Movable items as rows with an image, a title and an end date, and lets
 * the user select rows in an edit mode. checkBoxVisible and setAllCheckBox change the isCheck and
 * checkBoxVisible flags on every item in mData and then rebind all rows. Checkbox changes and row
 * taps write isCheck back into the same list and post EventBus events saying whether any row, or
 * every row, is now checked. Outside edit mode, a tap opens a web detail page only when type is
 * CollectViewModel.COURSE.
 */
package com.solvomex.bayareamsg.ui.myservice.collect

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.view.isVisible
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

/**
 * type holds one of the CollectViewModel collect codes, and the code only checks it against COURSE
 * in the tap handler.
 */
internal class CollectAdapter(mContext: Context, mData: List<Movable>, var type: Int) :
    BaseRecyclerViewAdapter<Movable>(mContext, mData) {
    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return CollectViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_collect,
                parent,
                false
            )
        )
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val movable = mData[position]
        holder.itemView.mCbSelect.isVisible = movable.checkBoxVisible
        // A recycled row may still carry the listener from its last bind, so setting isChecked
        // here can fire it. The isPressed guard below stops that call from posting events.
        holder.itemView.mCbSelect.isChecked = movable.isCheck
        holder.itemView.mCbSelect.setOnCheckedChangeListener { buttonView, isChecked ->
            // Only react to changes made by the user, not by binding
            if (!buttonView.isPressed) {
                return@setOnCheckedChangeListener
            }
            // position is captured when the row is bound, so this writes to the item that was
            // shown at that bind.
            mData[position].isCheck = isChecked
            // Unchecking always clears select-all. It reports that nothing is checked only when
            // the loop finds no other checked item, so with two rows checked, unchecking one posts
            // only IsAllCheckedEvent(false).
            if (!isChecked) {
                EventBus.getDefault().post(IsAllCheckedEvent(false))
                for (item in mData) {
                    if (item.isCheck) {
                        return@setOnCheckedChangeListener
                    }
                }
                EventBus.getDefault().post(HasCheckedEvent(false))
            } else {
                // Select-all is posted only when the loop finds every item checked, for example
                // when the third of three rows is checked.
                EventBus.getDefault().post(HasCheckedEvent(true))
                for (item in mData) {
                    LogUtils.d(item.isCheck.toString())
                    if (!item.isCheck) {
                        return@setOnCheckedChangeListener
                    }
                }
                EventBus.getDefault().post(IsAllCheckedEvent(true))
            }
        }
        GlideUtils.loadRoundImage(mContext, movable.actpics ?: "", R.drawable.pay_unclick_bg, R.drawable.pay_unclick_bg
            , imageView = holder.itemView.mIcon)
        holder.itemView.mTitle.text = movable.topic ?: ""
        holder.itemView.mTip.isVisible = true
        if (movable.enddate != null) {
            val mills = TimeCovertUtils.convertToMills(movable.enddate!!)
            holder.itemView.mTvTime.text = "活动时间: " + SimpleDateFormat(
                "MM/dd",
                Locale.CHINA
            ).format(Date(mills)) + " " + TimeCovertUtils.getWeekOfDate(mills)
        } else {
            // Clearing the text stops a recycled row from showing another item's date.
            holder.itemView.mTvTime.text = ""
        }
        holder.itemView.click {
            // In edit mode a tap toggles the selection instead of opening the detail page
            if (movable.checkBoxVisible) {
                movable.isCheck = !movable.isCheck
                // Pressing the box around the change lets it pass the listener's guard, so tapping
                // the row posts the same events as tapping the checkbox.
                holder.itemView.mCbSelect.isPressed = true
                holder.itemView.mCbSelect.isChecked = movable.isCheck
                holder.itemView.mCbSelect.isPressed = false
                return@click
            }
            if (type == CollectViewModel.COURSE) {
                WebViewActivity.startWebActivity(
                    H5Address.COURSE_DESC + movable.id, mContext, "活动详情"
                )
            }
        }
    }

    /**
     * Entering or leaving edit mode also clears every selection.
     */
    fun checkBoxVisible(it: Boolean) {
        mData.forEach { movable ->
            movable.checkBoxVisible = it
            movable.isCheck = false
        }
        notifyDataSetChanged()
    }

    /**
     * Unlike a user tap, this posts no EventBus events.
     */
    fun setAllCheckBox(it: Boolean) {
        mData.forEach { movable ->
            movable.isCheck = it
        }
        notifyDataSetChanged()
    }
}
