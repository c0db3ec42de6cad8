/*
 * Shows a list of Show items in rows inflated from item_subject_list, filling an image, texts and
 * optional badges from each item, and opens the item through HandlerContentType when a row is
 * tapped. Views are found with findViewById on each bind. Because rows are recycled, every
 * optional view gets its visibility set on every bind.
 */
package com.solvomex.bayareamsg.ui.find.subject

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

class SubjectListAdapter(mContext: Context, mData: MutableList<Show>) :
    BaseRecyclerViewAdapter<Show>(mContext, mData) {
    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false, so the RecyclerView adds the row itself while the parent still
        // supplies the layout params.
        return SubjectListViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_subject_list, parent, false))
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = mData[position]
        // A null URL becomes an empty string, and the same drawable is passed for both fallback
        // images.
        GlideUtils.loadImage(
            mContext,
            item.smallimgurl ?: "",
            R.drawable.pay_unclick_bg,
            R.drawable.pay_unclick_bg,
            holder.itemView.findViewById<ImageView>(R.id.mIcon)
        )
        holder.itemView.findViewById<TextView>(R.id.type).text = item.tag ?: ""
        holder.itemView.findViewById<TextView>(R.id.mTitle).text = item.name ?: ""
        holder.itemView.findViewById<TextView>(R.id.mTime).text = item.formattime
        holder.itemView.findViewById<TextView>(R.id.mAddress).text = item.extname ?: ""
        // Only runstatus 303 shows isOver; both branches run, so a recycled row never keeps the
        // old state.
        if (item.runstatus != 303) {
            holder.itemView.findViewById<TextView>(R.id.isOver).visibility = View.GONE
        } else {
            holder.itemView.findViewById<TextView>(R.id.isOver).visibility = View.VISIBLE
        }
        holder.itemView.findViewById<TextView>(R.id.inTicket).visibility =
            if (item.isrushbuy == 1) View.VISIBLE else View.GONE
        holder.itemView.findViewById<TextView>(R.id.can).visibility =
            if (item.issubscribe == 1) View.VISIBLE else View.GONE
        // Visibility follows issubscribe, but the label text is chosen by price.
        if (item.startprice == 0.0) {
            holder.itemView.findViewById<TextView>(R.id.can).text = "免费预约"
        } else {
            holder.itemView.findViewById<TextView>(R.id.can).text = "可预约"
        }
        holder.itemView.findViewById<TextView>(R.id.isSeat).visibility =
            if (item.isseat == 1) View.VISIBLE else View.GONE
        holder.itemView.findViewById<TextView>(R.id.convertType).visibility =
            if (item.topictype == 10) View.GONE else View.VISIBLE
        // This runs after the topictype check, so any other converttype hides the view even when
        // topictype is not 10. With topictype 10 and converttype 1, the text is set but the view
        // stays hidden.
        when (item.converttype) {
            1 -> holder.itemView.findViewById<TextView>(R.id.convertType).text = "电子票"
            2 -> holder.itemView.findViewById<TextView>(R.id.convertType).text = "纸质票"
            else -> holder.itemView.findViewById<TextView>(R.id.convertType).visibility = View.GONE
        }
        (holder.itemView.findViewById(R.id.mMoney) as TextView).text =
            item.startprice.run { if (this == 0.0) "免费" else RegexConstants.subZeroAndDot(item.startprice.toString()) }
        // A free item gets a blank unit. For startprice 50.0, mMoney gets subZeroAndDot("50.0")
        // and mUnit gets startpriceunit.
        if (item.startprice == 0.0) {
            (holder.itemView.findViewById(R.id.mUnit) as TextView).text = ""
        } else {
            (holder.itemView.findViewById(R.id.mUnit) as TextView).text = item.startpriceunit ?: ""
        }
        // The listener is set again on each bind and captures this row's item.
        holder.itemView.click {
            HandlerContentType.startActivity(mContext, item)
        }
    }
}
