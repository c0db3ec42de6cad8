/*
 * Binds each Course into an item_course row showing a rounded image, the title, the end date with
 * its weekday, and either a status label or a cancel button, chosen from runstatus. Tapping the
 * row opens a web page for that course. Tapping the cancel button passes the course to
 * onCancelSignUpClick, which the owner assigns after construction.
 */
package com.solvomex.bayareamsg.ui.myservice.course

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.cwh.mvvm_base.utils.TimeCovertUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.api.H5Address
import com.solvomex.bayareamsg.model.Course
import com.solvomex.bayareamsg.ui.webview.WebViewActivity
import com.solvomex.bayareamsg.utils.GlideUtils
import kotlinx.android.synthetic.main.item_course.view.*
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class CourseListAdapter(
    mContext: Context,
    mData: MutableList<Course>,
    private val mLoadingDialog: LoadingDialog?,
) : BaseRecyclerViewAdapter<Course>(mContext, mData) {

    /**
     * Left unassigned until the owner sets it, so it is checked with isInitialized at click time
     * rather than at bind time.
     */
    lateinit var onCancelSignUpClick: (Course) -> Unit

    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val mInflater = LayoutInflater.from(parent.context).inflate(R.layout.item_course, parent, false)
        return CourseListViewHolder(mInflater)
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders are recycled, so every view below is set on each bind and no state from a
        // previous row can carry over.
        val course = mData[position]
        GlideUtils.loadRoundImage(
            mContext,
            "${course.actpics ?: ""}",
            R.drawable.pay_unclick_bg,
            R.drawable.pay_unclick_bg,
            imageView = holder.itemView.mIcon,
        )
        holder.itemView.mTitle.text = course.topic
        // Cleared first so that a recycled row whose course has no enddate does not keep the
        // previous row's time.
        holder.itemView.mTvTime.text = ""
        course.enddate?.let {
            val mills = TimeCovertUtils.convertToMills(it)
            // For example, an end date of March 5 formats as "03/05", followed by the weekday from
            // getWeekOfDate.
            val mSimpleDateFormat = SimpleDateFormat("MM/dd", Locale.CHINA)
            holder.itemView.mTvTime.text =
                "活动时间: " + "${mSimpleDateFormat.format(Date(mills))} ${TimeCovertUtils.getWeekOfDate(mills)}"
        }

        // Each branch sets the visibility of both mTvState and mBtnCancelSignUp. Only values other
        // than 302 and 303 show the cancel button.
        when (course.runstatus) {
            302 -> {
                holder.itemView.mTvState.visibility = View.VISIBLE
                holder.itemView.mTvState.text = "已开课"
                holder.itemView.mTvState.background =
                    mContext.resources.getDrawable(R.drawable.v_cancel_sign_up_state_course_bg)
                holder.itemView.mBtnCancelSignUp.visibility = View.GONE
            }
            303 -> {
                holder.itemView.mTvState.visibility = View.VISIBLE
                holder.itemView.mTvState.text = "已结束"
                holder.itemView.mTvState.background =
                    mContext.resources.getDrawable(R.drawable.v_cancel_sign_up_state_finish_bg)
                holder.itemView.mBtnCancelSignUp.visibility = View.GONE
            }
            else -> {
                holder.itemView.mTvState.visibility = View.GONE
                holder.itemView.mBtnCancelSignUp.visibility = View.VISIBLE
            }
        }

        // The listener is replaced on every bind and captures this row's course, so the URL is
        // COURSE_DESC with the course id appended.
        holder.itemView.click {
            WebViewActivity.startWebActivity(
                "${H5Address.COURSE_DESC}${course.id}",
                mContext,
                title = "课程详情",
            )
        }

        // Captures this bind's course, so the callback receives the course shown in this row.
        holder.itemView.mBtnCancelSignUp.click {
            // The callback is optional; skip when it was never assigned.
            if (this::onCancelSignUpClick.isInitialized) {
                onCancelSignUpClick.invoke(course)
            }
        }
    }
}
