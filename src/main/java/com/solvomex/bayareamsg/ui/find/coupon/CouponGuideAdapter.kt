/*
 * Shows a coupon list in which some rows are group headers and the rest are coupon cards, choosing
 * the row layout from each Coupon's isGroup flag. getItemViewType picks GROUP or NORMAL,
 * onCreateContentViewHolder inflates the matching layout, and onBindContentViewHolder fills the
 * synthetic views. For coupon cards, runstatus sets the button text, the card transparency and a
 * countdown text. The two covertTo methods turn that countdown into an HH:MM:SS string. Button
 * clicks go to the optional onItemClick callback, and clicks anywhere else on the row go to
 * HandlerContentType.
 */
package com.solvomex.bayareamsg.ui.find.coupon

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
import kotlinx.android.synthetic.main.item_coupon_group.view.*
import kotlinx.android.synthetic.main.item_gym_discount.view.*

class CouponGuideAdapter(mContext: Context, mData: MutableList<Coupon>) :
    BaseRecyclerViewAdapter<Coupon>(
        mContext, mData
    ) {
    // View-type codes returned by getItemViewType and compared in both onCreateContentViewHolder
    // and onBindContentViewHolder, so the two values must stay distinct.
    private val GROUP = 100
    private val NORMAL = 101

    // Set by the owner of the adapter; the button listener checks isInitialized before calling it,
    // so leaving it unset only disables the button action.
    lateinit var onItemClick: (coupon: Coupon) -> Unit

    // Any view type other than GROUP falls to the discount layout and CouponGuideViewHolder.
    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == GROUP) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_coupon_group, parent, false)
            CouponGuideGroupViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_gym_discount, parent, false)
            CouponGuideViewHolder(view)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // A position equal to the data size has no Coupon behind it, so it takes the base
        // adapter's type instead of indexing past the end of mData.
        if (position == mData.size) {
            return super.getItemViewType(position)
        }
        return if (mData[position].isGroup) {
            GROUP
        } else {
            NORMAL
        }
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = mData[position]
        if (holder.itemViewType == GROUP) {
            // Header rows show only formattime, with a null value shown as empty text.
            holder.itemView.mGroupTitle.text = item.formattime ?: ""
        } else {
            holder.itemView.mTitle.text = item.name
            holder.itemView.mTime.visibility = View.GONE

            holder.itemView.mDesc.text = item.usedesc
            holder.itemView.mValid.text = "领取后有效期" + item.validday + "天"

            holder.itemView.mSTitle.text = item.couponname
            holder.itemView.mNum.text = item.stockdesc
            // A null background URL becomes an empty string, and bg_coupon_gray is passed for both
            // drawable arguments of the loader.
            val url = item.couponbackpic ?: ""
            GlideUtils.loadImage(mContext, url, R.mipmap.bg_coupon_gray, R.mipmap.bg_coupon_gray, holder.itemView.mIcon)

            holder.itemView.mBtn.setTextColor(Color.parseColor(item.couponcolor))
            // Status 303 hides the countdown; every other status shows it.
            holder.itemView.mTime.visibility = if (item.runstatus == 303) View.GONE else View.VISIBLE

            // 301, 302 and 303 each set the button label and the card alpha; other codes change
            // neither.
            when (item.runstatus) {
                301 -> {
                    holder.itemView.mBtn.text = "即将开抢"
                    holder.itemView.card.alpha = 0.7f
                    // countdown is scaled by 1000 because the formatter takes milliseconds and
                    // divides them back to seconds.
                    holder.itemView.mTime.text = covertToStartTime(item.countdown * 1000, item.starttime)
                }
                302 -> {
                    holder.itemView.mBtn.text = "立即抢劵"
                    holder.itemView.card.alpha = 1f
                    holder.itemView.mTime.text = covertToEndTime(item.countdown * 1000, item.endtime)
                }
                303 -> {
                    holder.itemView.mBtn.text = "已结束"
                    holder.itemView.card.alpha = 0.7f
                }
            }
            // Placed after the status switch so that an empty stock overrides whatever label and
            // alpha the status set.
            if (item.stocknum == 0) {
                holder.itemView.mBtn.text = "已抢光"
                holder.itemView.card.alpha = 0.7f
            }

            holder.itemView.mBtn.click {
                // the click listener is optional, so only forward when one was set
                if (this::onItemClick.isInitialized) {
                    onItemClick.invoke(item)
                }
            }

            // The whole row opens the item through HandlerContentType, while the button above
            // keeps its own listener.
            holder.itemView.click {
                HandlerContentType.startActivity(mContext, item)
            }

        }

    }

    // Builds an HH:MM:SS countdown with "0" padding. For example, 3,725,000 ms becomes 3725 s,
    // which is 1 h, 2 min and 5 s, giving "距开抢 01:02:05".
    fun covertToStartTime(millisTime: Long, time: String): String {
        var remain = millisTime / 1000
        // Only one-digit hours are padded, so hours from 10 to 23 pass through unchanged.
        if (remain >= 3600) {
            val hour = remain / 3600
            var shour = hour.toString()
            if (shour.length == 1) {
                shour = "0" + shour
            } else if (shour.toInt() > 23) {
                remain = hour / 24
                var sRemain = remain.toString()
                if (sRemain.length == 1) {
                    sRemain = "0" + sRemain
                }

                remain = (hour % 24)
                shour = remain.toString()
                if (shour.length == 1) {
                    shour = "0" + shour
                }
                return ""
            }
            // Drops the whole hours so that minutes and seconds come from the rest of the seconds,
            // e.g. 3725 % 3600 = 125, which is 2 min and 5 s.
            remain = remain % 3600
            val min = remain / 60
            var smin = min.toString()
            if (smin.length == 1) {
                smin = "0" + smin
            }
            remain = remain % 60
            var sss = remain.toString()
            if (sss.length == 1) {
                sss = "0" + sss
            }
            return "距开抢 $shour:$smin:$sss"
        } else if (remain >= 60) {
            val min = remain / 60
            var smin = min.toString()
            if (smin.length == 1) {
                smin = "0" + smin
            }

            remain = remain % 60
            var sss = remain.toString()
            if (sss.length == 1) {
                sss = "0" + sss
            }
            return "距开抢 00:$smin:$sss"
        } else {
            var sss = remain.toString()
            if (sss.length == 1) {
                sss = "0" + sss
            }
            return "距开抢 00:00:$sss"
        }
    }

    // Same steps as covertToStartTime, but with the "距结束" prefix for coupons that are currently
    // running.
    fun covertToEndTime(millisTime: Long, time: String): String {
        var remain = millisTime / 1000
        if (remain >= 3600) {
            val hour = remain / 3600
            var shour = hour.toString()
            if (shour.length == 1) {
                shour = "0" + shour
            } else if (shour.toInt() > 23) {
                remain = hour / 24
                var sRemain = remain.toString()
                if (sRemain.length == 1) {
                    sRemain = "0" + sRemain
                }

                remain = (hour % 24)
                shour = remain.toString()
                if (shour.length == 1) {
                    shour = "0" + shour
                }
                return ""
            }
            remain = remain % 3600
            val min = remain / 60
            var smin = min.toString()
            if (smin.length == 1) {
                smin = "0" + smin
            }
            remain = remain % 60
            var sss = remain.toString()
            if (sss.length == 1) {
                sss = "0" + sss
            }
            return "距结束 $shour:$smin:$sss"
        } else if (remain >= 60) {
            val min = remain / 60
            var smin = min.toString()
            if (smin.length == 1) {
                smin = "0" + smin
            }

            remain = remain % 60
            var sss = remain.toString()
            if (sss.length == 1) {
                sss = "0" + sss
            }
            return "距结束 00:$smin:$sss"
        } else {
            var sss = remain.toString()
            if (sss.length == 1) {
                sss = "0" + sss
            }
            return "距结束 00:00:$sss"
        }
    }
}
