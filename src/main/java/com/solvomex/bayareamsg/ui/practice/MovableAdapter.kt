/*
 * Binds a list of Movable records to item_practice_movable rows on top of BaseRecyclerViewAdapter,
 * which supplies mContext and mData and calls the two content hooks. onCreateContentViewHolder
 * inflates a row into a MovableViewHolder, and onBindContentViewHolder reads the Movable at that
 * position to fill the image, title, count, address, status badge and end date. It then sets a tap
 * that opens the record's detail page in WebViewActivity. Rows are recycled, so each bind must
 * rewrite every view it touches.
 */
package com.solvomex.bayareamsg.ui.practice

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.cwh.mvvm_base.utils.TimeCovertUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.api.H5Address
import com.solvomex.bayareamsg.model.Movable
import com.solvomex.bayareamsg.ui.webview.WebViewActivity
import com.solvomex.bayareamsg.utils.GlideUtils

import kotlinx.android.synthetic.main.item_practice_movable.view.*

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Movables Adapter
 * Comment 好玩的活动列表
 */
open class MovableAdapter(mContext: Context, mData: MutableList<Movable>) :
    BaseRecyclerViewAdapter<Movable>(mContext, mData) {
    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row itself; the parent is
     * still passed so the layout params from the XML root apply.
     */
    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MovableViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_practice_movable,
                parent,
                false
            )
        )
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // position indexes mData directly, so it must lie within the list.
        val movable = mData[position]
        // A null actpics becomes an empty path, and movable_img_bg is passed for both drawable
        // arguments, so a missing or failed image shows the same background.
        GlideUtils.loadImage(
            mContext,
            movable.actpics ?: "",
            R.drawable.movable_img_bg,
            R.drawable.movable_img_bg,
            holder.itemView.mIcon
        )
        // Topic falls back to an empty string, so a recycled row never keeps the previous title.
        holder.itemView.mTitle.text = movable.topic ?: ""
        // The count is inserted into the mNum string resource and parsed as HTML, so markup in
        // that resource is rendered.
        holder.itemView.mNum.text = Html.fromHtml(
            mContext.getString(
                R.string.mNum,
                movable.signednum.toString()
            )
        )
        // Unlike topic, address is assigned without a fallback.
        holder.itemView.mTvAddress.text =movable.address

        // Every branch sets visibility, so a recycled row never keeps the previous badge state;
        // any other runstatus value hides the badge.
        when(movable.runstatus){
            301 -> {
                holder.itemView.mTvState.visibility =  View.VISIBLE
                // For 301 the label and background depend on issignclose: 1 picks the first pair,
                // any other value picks the second.
                if(movable.issignclose == 1){
                    holder.itemView.mTvState.text = "即将开始"
                    holder.itemView.mTvState.background = mContext.resources.getDrawable(R.drawable.v_cancel_sign_up_state_course_bg)
                }else {
                    holder.itemView.mTvState.text = "报名中"
                    holder.itemView.mTvState.background = mContext.resources.getDrawable(R.drawable.v_practice_sign_up_state_activity_bg)
                }
            }
            302 -> {
                holder.itemView.mTvState.visibility =  View.VISIBLE
                holder.itemView.mTvState.text = "活动中"
                holder.itemView.mTvState.background = mContext.resources.getDrawable(R.drawable.v_cancel_sign_up_state_activity_bg)
            }
            303 -> {
                holder.itemView.mTvState.visibility =  View.VISIBLE
                holder.itemView.mTvState.text = "已结束"
                holder.itemView.mTvState.background = mContext.resources.getDrawable(R.drawable.v_cancel_sign_up_state_finish_bg)
            }
            else -> {
                // Text and background are left as they were, which is harmless only while the view
                // stays hidden.
                holder.itemView.mTvState.visibility =  View.GONE
            }
        }
        // Runs only when enddate is non-null. Otherwise mTvTime stays empty on this bind.
        holder.itemView.mTvTime.text = ""
        // Inside apply, this is the enddate value; clearing the text just before matters because a
        // recycled row would otherwise show the previous row's date.
        movable.enddate?.apply {
            val mllis = TimeCovertUtils.convertToMills(this)
            // For an end time on 5 March this gives 03/05, followed by a space and the weekday
            // text from TimeCovertUtils.
            val simpleDateFormat = SimpleDateFormat("MM/dd", Locale.CHINA)
            holder.itemView.mTvTime.text = simpleDateFormat.format(Date(mllis)) + " " + TimeCovertUtils.getWeekOfDate(mllis)
        }


        // Each bind sets a new handler that captures this row's movable, so the URL is
        // ACTIVITY_DESC followed by that id.
        holder.itemView.click {
            WebViewActivity.startWebActivity(
                H5Address.ACTIVITY_DESC + movable.id,
                mContext,
                "活动详情"
            )
        }
    }
}
