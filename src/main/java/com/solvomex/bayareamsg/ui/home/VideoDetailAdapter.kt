/*
 * Binds Content items into the home item layout for a video list: rounded cover, comment-count
 * label, title, source, publish time and a duration badge built from the videotl seconds string.
 * Tapping a row only opens it through HandlerContentType; no read history is kept or shown.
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
import kotlinx.android.synthetic.main.item_homecontent.view.*
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class VideoDetailAdapter(mContext: Context, mData: MutableList<Content>) :
    BaseRecyclerViewAdapter<Content>(mContext, mData) {
    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VideoDetailViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_homecontent, parent, false)
        )
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val content = mData[position]
        // The cover URL is passed unchanged, with an empty string when it is null.
        GlideUtils.loadRoundImage(
            mContext,
            content.coverurl ?: "",
            R.drawable.pay_unclick_bg,
            R.drawable.pay_unclick_bg,
            0,
            holder.itemView.mIvIcon
        )
        holder.itemView.mTitle.text = content.title ?: ""
        holder.itemView.discount.visibility = if (content.discount == 0) View.GONE else View.VISIBLE
        holder.itemView.discount.text = "${content.discount}评论"
        // Video length in seconds, shown as minutes:seconds, with hours in front from one hour up
        val simpleDateFormat = SimpleDateFormat(
            if ((content.videotl?.toLongOrNull() ?: 0L) >= 3600L) "HH:mm:ss" else "mm:ss",
            Locale.getDefault()
        )
        // Formatting in UTC keeps the seconds-as-epoch date from being shifted by the device's
        // zone offset, which would add hours to the shown duration.
        simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
        holder.itemView.mTvTag.visibility = View.GONE
        // The badge appears only when videotl has text, and its text is set under the same check.
        holder.itemView.videoTip.visibility = if (content.videotl.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (!content.videotl.isNullOrEmpty()) {
            holder.itemView.videoTip.text = simpleDateFormat.format(Date((content.videotl!!.toLong()) * 1000))
        }
        holder.itemView.soure.text = content.media
        holder.itemView.mTitle.text = content.title
        val time = TimeCovertUtils.convertToMills(content.pubdate)
        holder.itemView.time.text = TimeCovertUtils.getTime(time)
        holder.itemView.click {
            HandlerContentType.startActivity(mContext, content)
        }
    }
}
