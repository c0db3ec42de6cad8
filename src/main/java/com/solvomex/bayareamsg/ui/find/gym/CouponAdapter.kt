/*
 * Binds a list of Coupon records into RecyclerView rows and formats countdown labels.
 * onBindContentViewHolder fills each row from the coupon at that position. It picks the button
 * label and card opacity from runstatus and stocknum. It wires two taps: the button reports the
 * row position through onItemClick, and the rest of the row passes the coupon to
 * HandlerContentType.startActivity. covertToStartTime and covertToEndTime are standalone
 * formatters that share one algorithm and differ only in their label text, and this adapter does
 * not call them itself.
 */
package com.solvomex.bayareamsg.ui.find.gym

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Coupon
import com.solvomex.bayareamsg.utils.GlideUtils
import com.solvomex.bayareamsg.utils.HandlerContentType

import kotlinx.android.synthetic.main.item_gym_discount.view.*

class CouponAdapter(mContext: Context, mData: MutableList<Coupon>) : BaseRecyclerViewAdapter<Coupon>(mContext, mData) {
    // Optional listener for the coupon button, given the adapter position captured when the row
    // was bound. If it is never assigned, button taps do nothing, because the click handler checks
    // isInitialized first.
    lateinit var onItemClick:((position:Int)->Unit)
    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var view = LayoutInflater.from(parent.context).inflate(R.layout.item_gym_discount, parent, false)
        return GYMDiscountAdapterViewHolder(view)
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Inside apply, bare names such as name and runstatus read the Coupon's fields, and this
        // is the coupon itself, which the row click passes on.
        mData[position]?.apply {
            holder.itemView.mTitle.text = name
            holder.itemView.mDesc.text = usedesc
            // Shows the validity period in days after claiming, built from validday.
            holder.itemView.mValid.text = "领取后有效期${validday}天"
            holder.itemView.mSTitle.text = couponname
            holder.itemView.mNum.text = stockdesc
            // A null background URL becomes an empty string, and the gray coupon background is
            // passed for both drawable arguments.
            val url = couponbackpic ?: ""
            GlideUtils.loadImage(mContext, url, R.mipmap.bg_coupon_gray, R.mipmap.bg_coupon_gray, holder.itemView.mIcon)
            holder.itemView.mBtn.setTextColor(Color.parseColor(couponcolor))
            // The countdown view is hidden on every bind.
            holder.itemView.mTime.visibility = View.GONE
            // Only 302 shows the card fully opaque; 301 and 303 dim it to 0.7, and each status has
            // its own button label.
            when (runstatus) {
                301 -> {
                    holder.itemView.mBtn.text = "即将开抢"
                    holder.itemView.card.alpha = 0.7f
                }
                302 -> {
                    holder.itemView.mBtn.text = "立即抢劵"
                    holder.itemView.card.alpha = 1f
                }
                303 -> {
                    holder.itemView.mBtn.text = "已结束"
                    holder.itemView.card.alpha = 0.7f
                }
            }
            // This check runs after the status switch, so zero stock overrides it: a coupon with
            // runstatus 302 and stocknum 0 shows the sold-out label at 0.7 alpha.
            if (stocknum == 0) {
                holder.itemView.mBtn.text = "已抢光"
                holder.itemView.card.alpha = 0.7f
            }
            // position is captured at bind time, so the listener receives the index the row had
            // when it was last bound.
            holder.itemView.mBtn.click {
                if (this@CouponAdapter::onItemClick.isInitialized) {
                    onItemClick.invoke(position)
                }
            }
            holder.itemView.click {
                HandlerContentType.startActivity(mContext,this)
            }
        }

    }

    /**
     * Formats the time left until the start as a countdown (hh:mm:ss);
     * from 24 hours on, shows the start date taken from [time] instead.
     */
    fun covertToStartTime(millisTime: Long, time: String): String {
        // Milliseconds are truncated to whole seconds, so 59,999 ms counts as 59 s and is shown as
        // 00:00:59.
        var seconds = millisTime / 1000
        var mResult = ""
        return when {
            // Under an hour the hour field is fixed at 00, and seconds / 60 is at most 59 here, so
            // minutes and seconds are each padded to two digits.
            seconds < 3600 -> {
                mResult = when {
                    seconds < 60 -> "距开抢 00:00:${seconds.toString().padStart(2, '0')}"
                    else -> {
                        //时分秒
                        var min = (seconds / 60).toString()
                        if (min.length == 1) {
                            min = "0${min}"
                        }
                        var ms = (seconds % 60).toString()
                        if (ms.length == 1) {
                            ms = "0${ms}"
                        }
                        "距开抢 00:${min}:${ms}"
                    }
                }
                mResult

            }
            // Exactly one hour is written out directly as 01:00:00.
            seconds == 3600L -> {
                var h = "01"
                "距开抢 $h:00:00"
            }
            else -> {
                //时分秒
                var h = (seconds / 3600).toString()
                if (h.length == 1) {
                    h = "0${h}"
                } else {
                    // From 24 hours on, the countdown is replaced by characters 5 to 15 of time
                    // with dashes turned into dots, so a value shaped yyyy-MM-dd HH:mm:ss becomes
                    // MM.dd HH:mm. time must hold at least 16 characters, or substring throws.
                    if (h.toInt() > 23) {
                        var d = (h.toInt() / 24).toString()
                        if (d.length == 1) {
                            d = "0${d}"
                        }

                        h = (h.toInt() % 24).toString()
                        if (h.length == 1) {
                            h = "0${h}"
                        }
                        return "${time.substring(5, 16).replace("-", ".")} 开抢"
                    }
                }
                // seconds % 3600 drops the whole hours before dividing, so minutes stay within
                // 0..59. Hours from 10 to 23 already have two digits and skip both the padding and
                // the date check.
                var min = (seconds % 3600 / 60).toString()
                if (min.length == 1) {
                    min = "0${min}"
                }
                var ms = (seconds % 60).toString()
                if (ms.length == 1) {
                    ms = "0${ms}"
                }
                return "距开抢 ${h}:${min}:${ms}"
            }
        }
    }

    // Uses the same algorithm as covertToStartTime, but labels the countdown as time until the
    // end. At 24 hours or more it appends the end marker after the MM.dd HH:mm text taken from
    // time.
    fun covertToEndTime(millisTime: Long, time: String): String {
        var seconds = millisTime / 1000
        var mResult = ""
        return when {
            seconds < 3600 -> {
                mResult = when {
                    seconds < 60 -> "距结束 00:00:${seconds.toString().padStart(2, '0')}"
                    else -> {
                        //时分秒
                        var min = (seconds / 60).toString()
                        if (min.length == 1) {
                            min = "0${min}"
                        }
                        var ms = (seconds % 60).toString()
                        if (ms.length == 1) {
                            ms = "0${ms}"
                        }
                        "距结束 00:${min}:${ms}"
                    }
                }
                mResult

            }
            seconds == 3600L -> {
                var h = "01"
                "距结束 $h:00:00"
            }
            else -> {
                //时分秒
                var h = (seconds / 3600).toString()
                if (h.length == 1) {
                    h = "0${h}"
                } else {
                    if (h.toInt() > 23) {
                        var d = (h.toInt() / 24).toString()
                        if (d.length == 1) {
                            d = "0${d}"
                        }

                        h = (h.toInt() % 24).toString()
                        if (h.length == 1) {
                            h = "0${h}"
                        }
                        return "${time.substring(5, 16).replace("-", ".")} 结束"
                    }
                }
                var min = (seconds % 3600 / 60).toString()
                if (min.length == 1) {
                    min = "0${min}"
                }
                var ms = (seconds % 60).toString()
                if (ms.length == 1) {
                    ms = "0${ms}"
                }
                return "距结束 ${h}:${min}:${ms}"
            }
        }
    }


}
