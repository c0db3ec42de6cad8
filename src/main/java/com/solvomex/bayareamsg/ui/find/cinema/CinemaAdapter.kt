/*
 * Fills each item_find row from one Show in mData: image, tag, title, time, venue text, price with
 * unit, and badge views whose visibility follows the show's flags. A tap on the row opens the show
 * through HandlerContentType. BaseRecyclerViewAdapter calls onCreateContentViewHolder to inflate a
 * row as a CinemaViewHolder, then onBindContentViewHolder to fill it for a position.
 */
package com.solvomex.bayareamsg.ui.find.cinema

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.utils.RegexConstants
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Show
import com.solvomex.bayareamsg.utils.GlideUtils
import com.solvomex.bayareamsg.utils.HandlerContentType
import kotlinx.android.synthetic.main.item_find.view.*

class CinemaAdapter(mContext: Context, mData: MutableList<Show>, var mSearchWord: String?) :
        BaseRecyclerViewAdapter<Show>(mContext, mData) {
    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = CinemaViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_find, parent, false))

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val show = mData[position]

        GlideUtils.loadRoundImage(mContext, show.smallimgurl ?: "", R.drawable.pay_unclick_bg, R.drawable.pay_unclick_bg, imageView = holder.itemView.mIcon)
        holder.itemView.type.text = show.tag ?: ""
        holder.itemView.mTitle.text = show.name ?: ""
        holder.itemView.mTime.text = show.formattime
        holder.itemView.mAddress.text = show.extname ?: ""
        // The price is compared exactly with zero. A price of 0.0 shows the fixed free label and
        // leaves the unit empty. Any other price, e.g. 35.0, becomes the string "35.0" and is
        // passed through RegexConstants.subZeroAndDot.
        holder.itemView.mMoney.text = if (show.startprice == 0.00) "免费" else RegexConstants.subZeroAndDot(show.startprice.toString())
        if (show.startprice == 0.00)
            holder.itemView.mUnit.text = ""
        else
            holder.itemView.mUnit.text = show.startpriceunit ?: ""
        // Each visibility is set on both branches because rows are recycled and would otherwise
        // keep the previous show's state.
        if (show.runstatus != 303)
            holder.itemView.isOver.visibility = View.GONE
        else
            holder.itemView.isOver.visibility = View.VISIBLE

        holder.itemView.inTicket.visibility = if (show.isrushbuy == 1) View.VISIBLE else View.GONE
        holder.itemView.can.visibility = if (show.issubscribe == 1) View.VISIBLE else View.GONE
        holder.itemView.isSeat.visibility = if (show.isseat == 1) View.VISIBLE else View.GONE
        holder.itemView.convertType.visibility = if (show.topictype == 10) View.GONE else View.VISIBLE

        // This runs after the topictype check and can override it. A converttype of 3 hides the
        // label even when topictype is 5, while topictype 10 with converttype 1 keeps it hidden
        // but still sets its text.
        when (show.converttype) {
            1 -> {
                holder.itemView.convertType.text = "电子票"
            }
            2 -> {
                holder.itemView.convertType.text = "纸质票"
            }
            else -> {
                holder.itemView.convertType.visibility = View.GONE
            }
        }

        holder.itemView.click {
            HandlerContentType.startActivity(mContext, show)
        }
    }
}
