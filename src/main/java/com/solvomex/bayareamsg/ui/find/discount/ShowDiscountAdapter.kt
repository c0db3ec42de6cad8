/*
 * Fills rows of a discount listing from Show records with image, tag, name, time, venue, price,
 * ticket kind and sale status. Each row is inflated from one layout into the plain holder. On
 * every bind the reused row's views are reset, and the run status then picks the countdown, ended
 * or coming-soon look. Tapping a row passes its Show to HandlerContentType.
 */
package com.solvomex.bayareamsg.ui.find.discount

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.cwh.mvvm_base.utils.RegexConstants
import com.cwh.mvvm_base.utils.TimeCovertUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Show
import com.solvomex.bayareamsg.utils.GlideUtils
import com.solvomex.bayareamsg.utils.HandlerContentType
import kotlinx.android.synthetic.main.item_show_discount.view.*

class ShowDiscountAdapter(mContext: Context, mData: MutableList<Show>, var mSearchWord: String?) : BaseRecyclerViewAdapter<Show>(mContext, mData) {

    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false so the parent's layout params apply while RecyclerView adds the
        // view itself.
        return ShowDiscountAdapterViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_show_discount,
                parent,
                false
            )
        )
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = mData[position]
        data.apply {

            //加载图片
            GlideUtils.loadImage(
                mContext, smallimgurl ?: "", R.drawable.pay_unclick_bg,
                R.drawable.pay_unclick_bg, holder.itemView.mIcon
            )
            //演出类型
            holder.itemView.type.text = tag ?: ""
            //演出名字
            holder.itemView.mTitle.text = name ?: ""
            //时间
            holder.itemView.mTime.text = formattime
            //场馆
            holder.itemView.mAddress.text = extname ?: ""
            //价格
            holder.itemView.mMoney.text =
                if (startprice == 0.0) "免费" else RegexConstants.subZeroAndDot(startprice.toString())
            // A price of exactly 0.0 shows the free label and drops any unit from the data.
            if (startprice == 0.0) {
                holder.itemView.mUnit.text = ""
            } else {
                holder.itemView.mUnit.text = startpriceunit ?: ""
            }
            //已结束
            holder.itemView.isOver.visibility = View.GONE
            // Rows are reused, so these views are hidden on every bind before the status branches
            // run; inTicket only gets text later and stays hidden.
            holder.itemView.inTicket.visibility = View.GONE
            //是否选座
            holder.itemView.isSeat.visibility = if (isseat == 1) View.VISIBLE else View.GONE

            //票类型
            holder.itemView.convertType.visibility =
                if (topictype != 10) View.VISIBLE else View.GONE
            // Codes 1 and 2 only set the label, so the topictype 10 rule above still hides it;
            // any other code hides it in every case.
            when (converttype) {
                1 -> holder.itemView.convertType.text = "电子票"
                2 -> holder.itemView.convertType.text = "纸质票"
                else->holder.itemView.convertType.visibility = View.GONE
            }
            //倒计时
            holder.itemView.countdown.visibility = View.GONE
            // Status 302 turns on the countdown; any status other than 302 or 303 turns on
            // ticketTime.
            holder.itemView.ticketTime.visibility = View.GONE

            when (runstatus) {
                //抢票中
                302 -> {
                    holder.itemView.subsidy.alpha = 1f
                    holder.itemView.subsidy.text = "正在抢票"
                    //显示倒计时
                    holder.itemView.countdown.visibility = View.VISIBLE
                    //抢票中
                    holder.itemView.inTicket.text = "正在抢票"
                    // countdown is multiplied by 1000 (90 becomes 90000) before formatting, and at
                    // least three colon pieces are needed since list[2] is read below.
                    var list = TimeCovertUtils.covertToHourAndMinAndS(countdown * 1000)
                        .split(":")
                    // When the first piece holds the day mark, it carries days and hours: 2天05
                    // sets dd to 2 and hh to 05, and the seconds views are hidden.
                    if (list[0].contains("天")) {
                        var dayList = list[0].split("天")
                        holder.itemView.dd.visibility = View.VISIBLE
                        holder.itemView.ddunit.visibility = View.VISIBLE
                        holder.itemView.dd.text = dayList[0]
                        holder.itemView.hh.text = dayList[1]
                        holder.itemView.ss.visibility = View.GONE
                        holder.itemView.ssunit.visibility = View.GONE
                    } else {
                        holder.itemView.dd.visibility = View.GONE
                        holder.itemView.ddunit.visibility = View.GONE
                        holder.itemView.hh.text = list[0]
                        holder.itemView.ss.visibility = View.VISIBLE
                        holder.itemView.ssunit.visibility = View.VISIBLE
                    }
                    // Seconds text is set even when its view was hidden above.
                    holder.itemView.mm.text = list[1]
                    holder.itemView.ss.text = list[2]
                }
                //已结束
                303 -> {
                    // Ended rows dim the subsidy label and leave both time views hidden from the
                    // reset.
                    holder.itemView.isOver.visibility = View.GONE
                    holder.itemView.subsidy.alpha = 0.3f
                    holder.itemView.subsidy.text = "已结束"
                }
                //马上开抢
                else -> {
                    holder.itemView.subsidy.alpha = 0.3f
                    holder.itemView.subsidy.text = "即将开抢"
                    holder.itemView.countdown.visibility = View.GONE
                    // Every status besides 302 and 303 counts as not yet open and shows
                    // rushbuytime as is.
                    holder.itemView.ticketTime.visibility = View.VISIBLE
                    holder.itemView.ticketTime.text = rushbuytime.toString()
                    holder.itemView.inTicket.text = "即将开抢"
                }
            }
            // The listener is replaced on each bind so a tap uses the Show now bound, which
            // this@apply refers to.
            holder.itemView.click {
                HandlerContentType.startActivity(mContext,this@apply)
            }
        }
    }

}
