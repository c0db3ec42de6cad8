/*
 * Fills RecyclerView rows from a list of Show records, with one item_find layout per row. The base
 * adapter calls onCreateContentViewHolder to build a row and onBindContentViewHolder to fill it
 * from mData at that position. Each bind looks up the child views by id and puts an empty string
 * in place of any null text. It sets each badge's visibility from integer flags and attaches a
 * click that passes the row's Show to HandlerContentType.
 */
package com.solvomex.bayareamsg.ui.find

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.utils.RegexConstants
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Show
import com.solvomex.bayareamsg.utils.GlideUtils
import com.solvomex.bayareamsg.utils.HandlerContentType

open class FindAdapter(mContext: Context, mData: List<Show>)
    : BaseRecyclerViewAdapter<Show>(mContext, mData) {

    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_find, parent, false)
        return FindViewHolder(view)
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = holder.itemView
        val show = mData!![position]
        // A null smallimgurl becomes an empty string, so the url!! on the next line cannot throw.
        val url = if (show.smallimgurl != null) show.smallimgurl else ""
        // the fifth argument keeps its default value
        GlideUtils.loadRoundImage(mContext, url!!, R.drawable.pay_unclick_bg, R.drawable.pay_unclick_bg, imageView = itemView.findViewById<ImageView>(R.id.mIcon))
        itemView.findViewById<TextView>(R.id.type).text = if (show.tag != null) show.tag else ""
        itemView.findViewById<TextView>(R.id.mTitle).text = if (show.name != null) show.name else ""
        itemView.findViewById<TextView>(R.id.mTime).text = show.formattime
        itemView.findViewById<TextView>(R.id.mAddress).text = if (show.extname != null) show.extname else ""
        // Only a startprice exactly equal to 0.0 shows the free label. Any other price, for
        // example 25.5, has its toString result passed through RegexConstants.subZeroAndDot.
        val money = if (show.startprice == 0.00) "免费" else RegexConstants.subZeroAndDot(show.startprice.toString())
        itemView.findViewById<TextView>(R.id.mMoney).text = money
        // A free item gets an empty unit label, so no unit appears after the free text.
        if (show.startprice == 0.00) {
            itemView.findViewById<TextView>(R.id.mUnit).text = ""
        } else {
            itemView.findViewById<TextView>(R.id.mUnit).text = if (show.startpriceunit != null) show.startpriceunit else ""
        }
        // Both branches set visibility because rows are reused. A recycled row would otherwise
        // keep the badge state of the Show it showed before.
        if (show.runstatus != 303) {
            itemView.findViewById<TextView>(R.id.isOver).visibility = View.GONE
        } else {
            itemView.findViewById<TextView>(R.id.isOver).visibility = View.VISIBLE
        }
        itemView.findViewById<TextView>(R.id.inTicket).visibility = if (show.isrushbuy == 1) View.VISIBLE else View.GONE
        itemView.findViewById<TextView>(R.id.can).visibility = if (show.issubscribe == 1) View.VISIBLE else View.GONE
        itemView.findViewById<TextView>(R.id.isSeat).visibility = if (show.isseat == 1) View.VISIBLE else View.GONE
        // The order of these steps matters. This line sets visibility from topictype, and the else
        // branch below can hide the view again. The label is therefore visible only when topictype
        // is not 10 and converttype is 1 or 2.
        itemView.findViewById<TextView>(R.id.convertType).visibility = if (show.topictype == 10) View.GONE else View.VISIBLE
        when (show.converttype) {
            1 -> itemView.findViewById<TextView>(R.id.convertType).text = "电子票"
            2 -> itemView.findViewById<TextView>(R.id.convertType).text = "纸质票"
            else -> itemView.findViewById<TextView>(R.id.convertType).visibility = View.GONE
        }
        // The listener is replaced on every bind, so it always opens the Show at the row's current
        // position.
        itemView.click { HandlerContentType.startActivity(mContext, show) }
    }
}
