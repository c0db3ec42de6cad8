/*
 * Binds a list of Content items to home-feed rows. Each row shows a resized cover image, a comment
 * count, and a title that turns grey once the item's id is in saved history. It also shows either
 * source and publish time or a tag, depending on the item's type, and type 1 items add a video
 * duration. Tapping a row greys its title, records its id in history and hands the item to
 * HandlerContentType.
 */
package com.solvomex.bayareamsg.ui.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.utils.TimeCovertUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Content
import com.solvomex.bayareamsg.utils.GlideUtils
import com.solvomex.bayareamsg.utils.HandlerContentType
import com.solvomex.bayareamsg.utils.SPUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal class MediaAdapter(mContext: Context, mData: List<Content>) : BaseRecyclerViewAdapter<Content>(mContext, mData){

    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MediaViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_homecontent, parent, false)
        )
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val content = mData[position]

        // The query suffix asks the image server for webp output resized to 250px wide;
        // pay_unclick_bg is passed for both drawable slots.
        val imgUrl = "${content.coverurl}?x-oss-process=image/format,webp/resize,w_250"
        GlideUtils.loadRoundImage(mContext, imgUrl, R.drawable.pay_unclick_bg,R.drawable.pay_unclick_bg, imageView = holder.itemView.findViewById<ImageView>(R.id.mIvIcon))
        // The count is hidden when zero, though its text is still set below.
        holder.itemView.findViewById<TextView>(R.id.discount).visibility = if(content.discount == 0 ) View.GONE else View.VISIBLE
        holder.itemView.findViewById<TextView>(R.id.discount).text = "${content.discount}评论"
        // A result of -1 means the id is not in saved history. Both branches set the colour
        // because recycled holders keep the previous row's colour.
        if(SPUtils.isContainHistory(SPUtils.getSaveHistory(), content.id) == -1){
            holder.itemView.findViewById<TextView>(R.id.mTitle).setTextColor(mContext.resources.getColor(R.color.color_333333))
        }else{
            holder.itemView.findViewById<TextView>(R.id.mTitle).setTextColor(mContext.resources.getColor(R.color.color_A7A7A7))
        }
        holder.itemView.findViewById<TextView>(R.id.mTitle).text = content.title ?: ""
        // Each branch sets the visibility of mTvTag, soure and time, so a recycled row never keeps
        // another item's layout.
        if(content.type!=3){
            holder.itemView.findViewById<TextView>(R.id.mTvTag).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.soure).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.soure).text = content.media
            holder.itemView.findViewById<TextView>(R.id.time).visibility = View.VISIBLE
            val mills = TimeCovertUtils.convertToMills(content.pubdate)
            holder.itemView.findViewById<TextView>(R.id.time).text = TimeCovertUtils.getTime(mills)
        }else{
            holder.itemView.findViewById<TextView>(R.id.mTvTag).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.time).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.soure).visibility = View.GONE
        }
        //视频的时间
        holder.itemView.findViewById<TextView>(R.id.videoTip).visibility = if(content.type == 1) View.VISIBLE else View.GONE
        if(content.type == 1){
            val dateFormat = SimpleDateFormat("mm:ss", Locale.getDefault())
            dateFormat.timeZone = TimeZone.getTimeZone("UTC")
            // videotl is seconds. mm:ss wraps every hour, so hours are prefixed separately, and
            // UTC keeps the local offset out. Example: 3725 gives hours 1 and "02:05", shown as
            // "1:02:05".
            val hours = content.videotl.toLong() / 3600
            holder.itemView.findViewById<TextView>(R.id.videoTip).text = (if (hours > 0) "$hours:" else "") + dateFormat.format(Date(content.videotl.toLong()*1000))
        }
        // The grey colour is applied directly because the row is not rebound after the tap;
        // history is saved before the item is opened.
        holder.itemView.click {
            holder.itemView.findViewById<TextView>(R.id.mTitle).setTextColor(mContext.resources.getColor(R.color.color_A7A7A7))
            SPUtils.saveHistory(content.id)
            HandlerContentType.startActivity(mContext,content)
        }
    }

}
