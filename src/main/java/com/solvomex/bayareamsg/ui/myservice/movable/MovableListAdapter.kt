/*
 * Binds each Movable into an item_movable row: a rounded cover image, the topic, an activity date
 * built from enddate, and a status badge picked from runstatus and issignclose. Tapping the row
 * opens a web detail page for that item's id. The cancel button passes the bound item to
 * onCancelSignUpClick, which the owner must assign; until then taps on it do nothing. Rows are
 * recycled, so every runstatus branch sets the visibility of both the badge and the button, which
 * keeps a reused row from showing the previous item's state.
 */
package com.solvomex.bayareamsg.ui.myservice.movable

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.cwh.mvvm_base.utils.TimeCovertUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.api.H5Address
import com.solvomex.bayareamsg.model.Movable
import com.solvomex.bayareamsg.ui.webview.WebViewActivity
import com.solvomex.bayareamsg.utils.GlideUtils
import kotlinx.android.synthetic.main.item_movable.view.*
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MovableListAdapter(
    mContext: Context,
    mData: MutableList<Movable>,
    private val mLoadingDialog: LoadingDialog?
) : BaseRecyclerViewAdapter<Movable>(mContext, mData) {

    /**
     * Assigned by the screen that owns the adapter; the click handler checks isInitialized first,
     * so leaving it unset never throws.
     */
    lateinit var onCancelSignUpClick: (Movable) -> Unit


    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MovableListViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_movable,
                parent,
                false
            )
        )
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val movable = mData[position]

        // A null actpics becomes an empty string, and the same drawable is passed for both
        // drawable arguments.
        GlideUtils.loadRoundImage(
            this.mContext, movable.actpics ?: "",
            R.drawable.pay_unclick_bg, R.drawable.pay_unclick_bg,
            imageView = holder.itemView.mIcon
        )

        holder.itemView.mTitle.text = movable.topic

        // A null enddate skips this block, leaving mTvTime empty for that row.
        holder.itemView.mTvTime.text = ""
        movable.enddate?.let {
            // The converted milliseconds feed both the date text and the weekday lookup, so the
            // two always describe the same day.
            TimeCovertUtils.convertToMills(it).let {

                // A new formatter on each bind; for example, a timestamp on 5 March gives "03/05",
                // and the weekday text from getWeekOfDate follows after a space.
                val simpleDateFormat =
                    SimpleDateFormat("MM/dd", Locale.CHINA)
                holder.itemView.mTvTime.text =
                    "活动时间: ${simpleDateFormat.format(Date(it))} ${
                        TimeCovertUtils.getWeekOfDate(it)
                    }"
            }
        }


        // run status: 301 sign-up, 302 in progress, 303 finished
        when (movable.runstatus) {

            301 -> {
                // Only a value of exactly 1 takes this branch; 0, any other value, or a missing
                // value shows the second badge instead, and the cancel button stays visible either
                // way.
                if (movable.issignclose == 1) {

                    holder.itemView.mTvState.visibility = View.VISIBLE

                    holder.itemView.mTvState.text = "即将开始"

                    holder.itemView.mTvState.background = this.mContext.resources.getDrawable(
                        R.drawable.v_cancel_sign_up_state_course_bg
                    )

                    holder.itemView.mBtnCancelSignUp.visibility = View.VISIBLE
                } else {
                    //若是 没关闭 也是报名中
                    holder.itemView.mTvState.visibility = View.VISIBLE

                    holder.itemView.mTvState.text = "报名中"

                    holder.itemView.mTvState.background = this.mContext.resources.getDrawable(
                        R.drawable.v_practice_sign_up_state_activity_bg
                    )

                    holder.itemView.mBtnCancelSignUp.visibility = View.VISIBLE
                }
            }

            // While the activity is running, the cancel button is hidden.
            302 -> {
                holder.itemView.mTvState.visibility = View.VISIBLE

                holder.itemView.mTvState.text = "活动中"

                holder.itemView.mTvState.background = this.mContext.resources.getDrawable(
                    R.drawable.v_cancel_sign_up_state_activity_bg
                )
                holder.itemView.mBtnCancelSignUp.visibility = View.GONE
            }

            303 -> {
                holder.itemView.mTvState.visibility = View.VISIBLE

                holder.itemView.mTvState.text = "已结束"

                holder.itemView.mTvState.background = this.mContext.resources.getDrawable(
                    R.drawable.v_cancel_sign_up_state_finish_bg
                )
                holder.itemView.mBtnCancelSignUp.visibility = View.GONE
            }

            else -> {
                holder.itemView.mTvState.visibility = View.GONE
                holder.itemView.mBtnCancelSignUp.visibility = View.VISIBLE
            }
        }


        holder.itemView.click {
            // The page address is ACTIVITY_DESC with the item's id appended as text, so id 42
            // gives ACTIVITY_DESC followed by "42".
            WebViewActivity.startWebActivity(
                H5Address.ACTIVITY_DESC + movable.id,
                this.mContext,
                "活动详情"
            )
        }

        // The lambda captures the item bound at this position, so a tap reports that item even
        // after the list changes.
        holder.itemView.mBtnCancelSignUp.click {
            if (this::onCancelSignUpClick.isInitialized) {
                this.onCancelSignUpClick(movable)
            }
        }
    }
}
