/*
 * Shows a list of Content items as rows with a cover image, a title and a time or media line that
 * depends on `type`, and lets each row work either as a link or as a selectable item. In selection
 * mode a tap toggles the row's check flag. The checkbox listener then keeps the model in sync and
 * posts EventBus events saying whether any item is checked and whether all are. `checkBoxVisible`
 * and `setAllCheckBox` change flags on every item and then redraw, so binding always re-applies
 * check state from the model.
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
import com.solvomex.bayareamsg.model.Content
import com.solvomex.bayareamsg.model.event.checkbox.HasCheckedEvent
import com.solvomex.bayareamsg.model.event.checkbox.IsAllCheckedEvent
import com.solvomex.bayareamsg.ui.webview.WebViewActivity
import com.solvomex.bayareamsg.utils.GlideUtils
import com.solvomex.bayareamsg.utils.HandlerContentType

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.item_collect.view.*

import org.greenrobot.eventbus.EventBus

/**
 * `type` is read both when binding and when tapping: 1 and 2 open web detail pages, 3 goes through
 * HandlerContentType, 2 also shows the tip view, and any other value shows the date but opens
 * nothing.
 */
class NewsCollectAdapter(mContext: Context, mData: MutableList<Content>,
                         var type:Int) : BaseRecyclerViewAdapter<Content>(mContext, mData) {

    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_collect, parent, false)
        return NewsCollectViewHolder(view)
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val content = mData[position]
        holder.itemView.mCbSelect.visibility = if (content.checkBoxVisible) View.VISIBLE else View.GONE
        // A recycled holder may still carry the previous row's listener here; the isPressed guard
        // stops this programmatic set from writing to that old position or posting events.
        holder.itemView.mCbSelect.isChecked = content.isCheck
        holder.itemView.mCbSelect.setOnCheckedChangeListener { _, isChecked ->
            // only react to user interaction, not to programmatic setChecked calls
            if (holder.itemView.mCbSelect.isPressed) {
                // `position` is captured at bind time, so this writes the flag of the row as it
                // was bound.
                mData[position].isCheck = isChecked
                // Unchecking always posts all-checked false, then posts has-checked false only if
                // no item is still checked; with two items where the other stays checked, the loop
                // returns early and only IsAllCheckedEvent(false) is sent.
                if (!isChecked) {
                    EventBus.getDefault().post(IsAllCheckedEvent(false))
                    for (item in mData) {
                        if (item.isCheck) {
                            return@setOnCheckedChangeListener
                        }
                    }
                    EventBus.getDefault().post(HasCheckedEvent(false))
                } else {
                    // Checking mirrors the other branch: has-checked true is always posted, and
                    // all-checked true only when the scan finds no unchecked item.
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
        }
        // A null cover URL becomes an empty string, and the same drawable serves as placeholder
        // and error image.
        GlideUtils.loadRoundImage(mContext, content.coverurl ?: "", R.drawable.pay_unclick_bg, R.drawable.pay_unclick_bg, imageView = holder.itemView.mIcon)
        holder.itemView.mTitle.text = content.title ?:""
        // Tip and time are reset before the switch so a recycled row does not keep the previous
        // item's values.
        holder.itemView.mTip.visibility = View.GONE
        holder.itemView.mTvTime.text = ""
        when(type) {
            2->{
                val pubdate = content.pubdate
                if (pubdate != null) {
                    // The pubdate is turned into milliseconds, formatted as month/day such as
                    // 05/03, and followed by the weekday text from getWeekOfDate.
                    val timeMill: Long = TimeCovertUtils.convertToMills(pubdate)
                    val format = SimpleDateFormat("MM/dd", Locale.CHINA)
                    holder.itemView.mTvTime.text = "活动时间: " + format.format(Date(timeMill)) + " " + TimeCovertUtils.getWeekOfDate(timeMill)
                }
                holder.itemView.mTip.visibility = View.VISIBLE
            }
            3->{
                // For type 3 the time line shows the media field instead of a date.
                holder.itemView.mTvTime.text = content.media?:""
            }
            else->{
                val pubdate = content.pubdate
                if (pubdate != null) {
                    val timeMill: Long = TimeCovertUtils.convertToMills(pubdate)
                    val format = SimpleDateFormat("MM/dd", Locale.CHINA)
                    holder.itemView.mTvTime.text = "活动时间: " + format.format(Date(timeMill)) + " " + TimeCovertUtils.getWeekOfDate(timeMill)
                }
            }
        }
        holder.itemView.click {
            if (content.checkBoxVisible) {
                content.isCheck = !content.isCheck
                // Marking the checkbox as pressed makes the listener treat this row tap as user
                // input, so the same event posting runs; isCheck is already flipped, so the
                // listener writes the same value.
                holder.itemView.mCbSelect.isPressed = true
                holder.itemView.mCbSelect.isChecked = content.isCheck
                holder.itemView.mCbSelect.isPressed = false
            } else {
                when (type) {
                    1->{
                        WebViewActivity.startWebActivity(
                            H5Address.ACTIVITY_DESC + content.id,
                            mContext,
                            "活动详情",
                            false
                        )
                    }
                    2->{
                        WebViewActivity.startWebActivity(
                            H5Address.COURSE_DESC + content.id,
                            mContext,
                            "活动详情",
                            false
                        )
                    }
                    3->{
                        HandlerContentType.startActivity(mContext, content)
                    }
                }
            }
        }
    }

    /**
     * Switching mode clears every check, so each selection session starts empty; no events are
     * posted, because rebinding sets isChecked while not pressed.
     */
    fun checkBoxVisible(visible: Boolean) {
        for (content in mData) {
            content.checkBoxVisible = visible
            content.isCheck = false
        }
        notifyDataSetChanged()
    }

    /**
     * Sets every item to the same state and redraws, again without posting events.
     */
    fun setAllCheckBox(checked: Boolean) {
        for (content in mData) {
            content.isCheck = checked
        }
        notifyDataSetChanged()
    }
}
