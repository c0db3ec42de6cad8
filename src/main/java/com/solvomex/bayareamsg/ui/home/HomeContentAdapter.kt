/*
 * Binds each Content item to an inflated item_homecontent row, showing its cover, title, comment
 * count, and either source and time or a tag depending on its type. Viewed state is shared through
 * SPUtils history: binding reads it to colour the title, and a click writes the id to it. As a
 * result, a title stays grey on every later rebind.
 */
package com.solvomex.bayareamsg.ui.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.cwh.mvvm_base.utils.TimeCovertUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Content
import com.solvomex.bayareamsg.utils.GlideUtils
import com.solvomex.bayareamsg.utils.HandlerContentType
import com.solvomex.bayareamsg.utils.SPUtils
import kotlinx.android.synthetic.main.item_homecontent.view.*

class HomeContentAdapter(mContext: Context, mData: MutableList<Content>) :
    BaseRecyclerViewAdapter<Content>(mContext, mData) {
    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_homecontent, parent, false)
        return HomeContentViewHolder(view)
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = mData[position]
        item.apply {
            // The query string asks for a webp resized to width 240, and the same drawable is
            // passed for both drawable arguments.
            GlideUtils.loadRoundImage(
                mContext, coverurl + "?x-oss-process=image/format,webp/resize,w_240",
                R.drawable.pay_unclick_bg, R.drawable.pay_unclick_bg, imageView = holder.itemView.mIvIcon
            )

            // Titles of items already viewed are greyed out
            if (SPUtils.isContainHistory(SPUtils.getSaveHistory(), id) == -1) {
                // A result of -1 means the id is not in saved history. Both branches set a colour
                // because recycled rows keep the colour from their previous item.
                holder.itemView.mTitle.setTextColor(mContext.resources.getColor(R.color.color_333333))
            } else {
                holder.itemView.mTitle.setTextColor(mContext.resources.getColor(R.color.color_A7A7A7))
            }

            holder.itemView.mTitle.text = title ?: ""

            // The count is hidden when it is zero, but its text is still set.
            holder.itemView.discount.visibility = if (discount != 0) View.VISIBLE else View.GONE
            holder.itemView.discount.text = discount.toString() + "评论"
            // Type 3 rows show only the tag, while other types show source and publish time. Each
            // branch sets all three visibilities so recycled rows are reset.
            if (type != 3) {
                holder.itemView.mTvTag.visibility = View.GONE
                holder.itemView.soure.visibility = View.VISIBLE
                holder.itemView.soure.text = media
                holder.itemView.time.visibility = View.VISIBLE
                val mills = TimeCovertUtils.convertToMills(pubdate)
                holder.itemView.time.text = TimeCovertUtils.getTime(mills)
            } else {
                holder.itemView.mTvTag.visibility = View.VISIBLE
                holder.itemView.time.visibility = View.GONE
                holder.itemView.soure.visibility = View.GONE
            }
            holder.itemView.click {
                // The title is greyed at once, since the saved history is only read again on the
                // next bind.
                holder.itemView.mTitle.setTextColor(mContext.resources.getColor(R.color.color_A7A7A7))
                SPUtils.saveHistory(id)
                HandlerContentType.startActivity(mContext, this)
            }
        }
    }
}
