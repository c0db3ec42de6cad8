/*
 * Binds Content items into the home item layout, giving each row a rounded cover thumbnail, a
 * count label, a title coloured by read history, and either a tag or a source-and-time line chosen
 * by content type. Tapping a row saves its id to history and opens it through HandlerContentType,
 * so later binds of that row keep the read colour.
 */
package com.solvomex.bayareamsg.ui.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.utils.TimeCovertUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Content
import com.solvomex.bayareamsg.utils.GlideUtils
import com.solvomex.bayareamsg.utils.HandlerContentType
import com.solvomex.bayareamsg.utils.SPUtils
import kotlinx.android.synthetic.main.item_homecontent.view.*

class SpecialAdapter(mContext: Context, mData: MutableList<Content>) :
    BaseRecyclerViewAdapter<Content>(mContext, mData) {
    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SpecialViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_homecontent, parent, false)
        )
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val content = mData[position]
        // Ask the image service for a 250px-wide webp thumbnail
        val imgUrl = content.coverurl + "?x-oss-process=image/format,webp/resize,w_250"
        GlideUtils.loadRoundImage(
            mContext,
            imgUrl,
            R.drawable.pay_unclick_bg,
            R.drawable.pay_unclick_bg,
            0,
            holder.itemView.mIvIcon
        )
        // Visibility is set in both cases so a recycled row never keeps a label from an earlier
        // item; a count of 0 hides it, while 12 shows "12" and the word for comments.
        holder.itemView.discount.visibility = if (content.discount == 0) View.GONE else View.VISIBLE
        holder.itemView.discount.text = "${content.discount}评论"
        // Items already opened are shown with a greyed-out title
        if (SPUtils.isContainHistory(
                SPUtils.getSaveHistory(),
                content.id
            ) == -1
        ) {
            // isContainHistory returns -1 when the id is not in the saved history, so only unread
            // rows get the dark title colour.
            holder.itemView.mTitle.setTextColor(
                mContext.resources.getColor(
                    R.color.color_333333
                )
            )
        } else {
            holder.itemView.mTitle.setTextColor(mContext.resources.getColor(R.color.color_A7A7A7))
        }
        holder.itemView.mTitle.text = content.title ?: ""
        // Type 3 rows show the tag and hide source and time; every other type shows the media
        // source and a publish time converted to milliseconds and then formatted.
        when (content.type) {
            3 -> {
                holder.itemView.mTvTag.visibility = View.VISIBLE
                holder.itemView.time.visibility = View.GONE
                holder.itemView.soure.visibility = View.GONE
            }
            else -> {
                holder.itemView.mTvTag.visibility = View.GONE
                holder.itemView.soure.visibility = View.VISIBLE
                holder.itemView.soure.text = content.media
                holder.itemView.time.visibility = View.VISIBLE
                val time = TimeCovertUtils.convertToMills(content.pubdate)
                holder.itemView.time.text = TimeCovertUtils.getTime(time)
            }
        }
        // Only type 1 shows the video marker.
        holder.itemView.videoTip.visibility = if (content.type == 1) View.VISIBLE else View.GONE
        holder.itemView.click {
            // The title is greyed at once because saving history does not rebind the row; the
            // saved id keeps it grey on later binds.
            holder.itemView.mTitle.setTextColor(mContext.resources.getColor(R.color.color_A7A7A7))
            SPUtils.saveHistory(content.id)
            HandlerContentType.startActivity(mContext, content)
        }
    }
}
