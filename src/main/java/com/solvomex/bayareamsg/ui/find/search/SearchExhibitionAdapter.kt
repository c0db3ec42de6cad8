/*
 * Turns a list of Show items into search result rows, loading a thumbnail, filling the text fields
 * and switching badge views on or off from numeric flags on each item. When a search word is set,
 * the title is rebuilt through matcherSearchTitle so that every literal occurrence of the word is
 * colored. Tapping a row hands that item to HandlerContentType.startActivity.
 */
package com.solvomex.bayareamsg.ui.find.search

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.cwh.mvvm_base.base.click
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Show
import com.solvomex.bayareamsg.utils.GlideUtils
import com.solvomex.bayareamsg.utils.HandlerContentType

import kotlinx.android.synthetic.main.item_search_exhibition.view.*

import java.util.regex.Pattern

class SearchExhibitionAdapter(mContext: Context,mData: MutableList<Show>,var mSearchWord : String?) : BaseRecyclerViewAdapter<Show>(mContext, mData) {
    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MovableViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_search_exhibition,parent,false))
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var bean = mData[position]
        // A null image URL becomes an empty string, and the same drawable serves as both
        // placeholder and error image.
        GlideUtils.loadImage(mContext,bean.smallimgurl ?: "",R.drawable.pay_unclick_bg,R.drawable.pay_unclick_bg, holder.itemView.mIcon)
        holder.itemView.type.text = bean.tag ?: ""
        holder.itemView.mTitle.text = bean.name ?: ""
        holder.itemView.mTime.text = bean.formattime
        holder.itemView.mAddress.text = bean.extname ?: ""
        // The plain name set above stays only when there is no search word; otherwise it is
        // replaced by the highlighted version.
        mSearchWord?.let {
            holder.itemView.mTitle.text = matcherSearchTitle(mContext.resources.getColor(R.color.color_3196F9),bean.name ?: "",mSearchWord)
        }
        // Each badge is set both visible and gone explicitly, because a recycled holder keeps the
        // visibility from the row it showed before.
        holder.itemView.isOver.visibility = if (bean.runstatus == 303) { View.VISIBLE } else { View.GONE }
        holder.itemView.inTicket.visibility = if (bean.isrushbuy == 1) { View.VISIBLE } else { View.GONE }
        holder.itemView.can.visibility = if (bean.issubscribe == 1) { View.VISIBLE } else { View.GONE }
        holder.itemView.isSeat.visibility = if (bean.isseat == 1) { View.VISIBLE } else { View.GONE }
        // The when below can hide convertType again, so it shows only when topictype is not 10 and
        // converttype is 1 or 2; with topictype 10 the text is still set but stays hidden.
        holder.itemView.convertType.visibility = if (bean.topictype == 10) { View.GONE } else { View.VISIBLE }
        when(bean.converttype){
            1 -> holder.itemView.convertType.text = "电子票"
            2 -> holder.itemView.convertType.text = "纸质票"
            else -> {
                holder.itemView.convertType.visibility = View.GONE
            }
        }
        holder.itemView.click { HandlerContentType.startActivity(mContext, bean) }

    }
    /**
     * @param color 高亮颜色
     * @param text  要变色的文字
     * @param keyword 关键字
     */
    fun matcherSearchTitle(color: Int, text: String?, keyword: String?): SpannableString? {
        val ss = SpannableString(text)
        // Pattern.quote makes the keyword match literally, so regex characters such as "." match
        // only themselves; for text "A.B.A" and keyword "A", spans cover [0,1) and [4,5).
        val pattern = Pattern.compile(Pattern.quote(keyword)) // 搜索关键字
        val matcher = pattern.matcher(ss)
        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()
            // Each match gets its own span object, and exclusive bounds keep text inserted at
            // either edge uncolored.
            ss.setSpan(ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return ss
    }

}
