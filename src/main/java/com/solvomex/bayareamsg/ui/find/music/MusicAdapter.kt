/*
 * Turns each Show in the list into a ticket-listing row for a RecyclerView and opens that show's
 * content when the row is tapped. onCreateContentViewHolder inflates the row, and
 * onBindContentViewHolder finds every view by id on each bind. Recycled rows keep whatever the
 * previous item set, so each bind gives every view that an earlier item could have changed an
 * explicit value or visibility. The sale-status area switches on runstatus: 302 shows a live
 * countdown, 303 marks the sale ended, and any other value shows the sale start time.
 */
package com.solvomex.bayareamsg.ui.find.music

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.cwh.mvvm_base.utils.RegexConstants
import com.cwh.mvvm_base.utils.TimeCovertUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Show
import com.solvomex.bayareamsg.utils.GlideUtils
import com.solvomex.bayareamsg.utils.HandlerContentType

class MusicAdapter(
        mContext: Context,
        mData: List<Show>, mSearchWord: String?
) : BaseRecyclerViewAdapter<Show>(mContext, mData) {
    var mSearchWord = mSearchWord

    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflating with attachToRoot false lets the RecyclerView attach the row itself while
        // still applying the parent's layout params.
        return ShowDiscountAdapterViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_music, parent, false))
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val show = mData[position]
        GlideUtils.loadImage(
                mContext,
                show.smallimgurl ?: "", R.drawable.pay_unclick_bg, R.drawable.pay_unclick_bg,
                holder.itemView.findViewById<ImageView>(R.id.mIcon)
        )
        holder.itemView.findViewById<TextView>(R.id.type).text = show.tag ?: ""
        holder.itemView.findViewById<TextView>(R.id.mTitle).text = show.name ?: ""
        holder.itemView.findViewById<TextView>(R.id.mTime).text = show.formattime
        holder.itemView.findViewById<TextView>(R.id.mAddress).text = show.extname ?: ""
        // A start price of exactly 0.0 shows the free label instead of a number; any other price
        // goes through subZeroAndDot as a string.
        holder.itemView.findViewById<TextView>(R.id.mMoney).text = if (show.startprice == 0.0) "免费" else RegexConstants.subZeroAndDot(show.startprice.toString())
        // The unit is cleared for free items so a recycled row cannot keep the previous item's
        // unit next to the free label.
        if (show.startprice == 0.0) holder.itemView.findViewById<TextView>(R.id.mUnit).text = "" else holder.itemView.findViewById<TextView>(R.id.mUnit).text = show.startpriceunit ?: ""
        holder.itemView.findViewById<TextView>(R.id.isOver).visibility = View.GONE
        //是否选座
        holder.itemView.findViewById<TextView>(R.id.isSeat).visibility = if (show.isseat == 1) View.VISIBLE else View.GONE
        //入场券
        holder.itemView.findViewById<TextView>(R.id.inTicket).visibility = View.GONE
        //标签
        holder.itemView.findViewById<TextView>(R.id.convertType).visibility = if (show.topictype != 10) View.VISIBLE else View.GONE
        // Any other type hides the tag even when topictype would show it.
        when (show.converttype) {
            // Types 1 and 2 only set text, so the tag stays hidden when topictype is 10 even for a
            // known ticket type.
            1 -> holder.itemView.findViewById<TextView>(R.id.convertType).text = "电子票"
            2 -> holder.itemView.findViewById<TextView>(R.id.convertType).text = "纸质票"
            else -> holder.itemView.findViewById<TextView>(R.id.convertType).visibility = View.GONE
        }
        //抢购信息
        holder.itemView.findViewById<LinearLayout>(R.id.countdown).visibility = View.GONE
        // Both the countdown and the start-time views are hidden first, so only the branch that
        // matches runstatus turns its own view back on.
        holder.itemView.findViewById<TextView>(R.id.ticketTime).visibility = View.GONE
        when (show.runstatus) {
            302 -> {//正在抢票
                holder.itemView.findViewById<TextView>(R.id.subsidy).text = "正在抢票"
                holder.itemView.findViewById<TextView>(R.id.subsidy).alpha = 1.0f
                var drawable = mContext.resources.getDrawable(R.mipmap.tag_hot_head)
                // setCompoundDrawables draws with the drawable's own bounds, so they are set here;
                // without them the hot icon would have no size.
                drawable.setBounds(0, 0, mContext.resources.getDimension(R.dimen.dp_34).toInt(), mContext.resources.getDimension(R.dimen.dp_16).toInt())
                holder.itemView.findViewById<TextView>(R.id.subsidy).setCompoundDrawables(null, null, drawable, null)
                holder.itemView.findViewById<TextView>(R.id.inTicket).visibility =  View.GONE
                //倒计时
                holder.itemView.findViewById<LinearLayout>(R.id.countdown).visibility = View.VISIBLE
                // countdown is multiplied by 1000L before formatting, and the text is split on
                // colons; later lines read l[1] and l[2], so the result must have at least three
                // parts.
                var l = TimeCovertUtils.covertToHourAndMinAndS(show.countdown * 1000L).split(":")
                // When the first part contains the day marker, the text before it goes to dd and
                // the text after it to hh, and the seconds views are hidden. For example, "1天03"
                // puts "1" in dd and "03" in hh.
                if (l[0].contains("天")) {
                    var ll = l[0].split("天")
                    holder.itemView.findViewById<TextView>(R.id.dd).visibility = View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.ddunit).visibility = View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.dd).text = ll[0]
                    holder.itemView.findViewById<TextView>(R.id.hh).text = ll[1]
                    holder.itemView.findViewById<TextView>(R.id.ss).visibility = View.GONE
                    holder.itemView.findViewById<TextView>(R.id.ssunit).visibility = View.GONE
                } else {
                    holder.itemView.findViewById<TextView>(R.id.dd).visibility = View.GONE
                    holder.itemView.findViewById<TextView>(R.id.ddunit).visibility = View.GONE
                    holder.itemView.findViewById<TextView>(R.id.hh).text = l[0]
                    holder.itemView.findViewById<TextView>(R.id.ss).visibility = View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.ssunit).visibility = View.VISIBLE
                }
                holder.itemView.findViewById<TextView>(R.id.mm).text = l[1]
                // The seconds text is set in both cases, even when the view is hidden.
                holder.itemView.findViewById<TextView>(R.id.ss).text = l[2]
            }
            303 -> {//已结束
                holder.itemView.findViewById<TextView>(R.id.subsidy).text = "已結束"
                holder.itemView.findViewById<TextView>(R.id.subsidy).alpha = 0.7f
                // The icon is removed so a row recycled from a 302 item does not keep it; alpha
                // 0.7 dims the label.
                holder.itemView.findViewById<TextView>(R.id.subsidy).setCompoundDrawables(null, null, null, null)
            }
            else -> {//即将开始
                holder.itemView.findViewById<TextView>(R.id.subsidy).text = "即将开始"
                holder.itemView.findViewById<TextView>(R.id.subsidy).alpha = 0.7f
                holder.itemView.findViewById<TextView>(R.id.subsidy).setCompoundDrawables(null, null, null, null)
                //抢票时间
                holder.itemView.findViewById<TextView>(R.id.ticketTime).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.ticketTime).text = show.rushbuytime
            }
        }
        // The listener is set again on every bind so the tap uses the show at this position, not
        // the one a recycled row last held.
        holder.itemView.click {
            HandlerContentType.startActivity(mContext, show)
        }
    }
}
