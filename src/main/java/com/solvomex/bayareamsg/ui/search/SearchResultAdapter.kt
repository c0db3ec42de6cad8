/*
 * Binds search results into item_homecontent rows: a cover image, a comment count, the source, a
 * formatted publish time, and a title with matches of the search word coloured. mSearchWord is a
 * public var, so the caller can change the word used by later binds. A tap on a row hands the item
 * to HandlerContentType.startActivity.
 */
package com.solvomex.bayareamsg.ui.search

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
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.cwh.mvvm_base.utils.TimeCovertUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Content
import com.solvomex.bayareamsg.utils.GlideUtils
import com.solvomex.bayareamsg.utils.HandlerContentType
import kotlinx.android.synthetic.main.item_homecontent.view.*

import java.util.regex.Pattern

class SearchResultAdapter(mContext: Context, data: List<Content>,private val mLoadingDialog: LoadingDialog?,var mSearchWord:String?) :
    BaseRecyclerViewAdapter<Content>(mContext, data) {

    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext)
            .inflate(R.layout.item_homecontent,parent, false)

        return SearchGoodsViewHolder(view)
    }


    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val content = mData[position]
        val searcgGoodsholder = holder as SearchGoodsViewHolder
        // A null cover URL becomes an empty string, and the same drawable serves as both
        // placeholder and error image.
        GlideUtils.loadImage(mContext, content.coverurl?:"", R.drawable.pay_unclick_bg, R.drawable.pay_unclick_bg, searcgGoodsholder.itemView.mIvIcon)
        holder.itemView.mTvTag.visibility=View.GONE

        // The count shows only when discount is non-zero, but its text is set either way.
        holder.itemView.discount.visibility=if (content.discount!=0){
            View.VISIBLE
        }else{
            View.GONE
        }
        holder.itemView.discount.text="${content.discount}评论"
        // The title is written only when a search word is set.
        if(mSearchWord!=null){
            holder.itemView.mTitle.text = matcherSearchTitle(mContext.resources.getColor(R.color.color_3196F9),content.title, mSearchWord)
        }

        holder.itemView.soure.text=content.media
        // pubdate is converted to milliseconds first, then formatted for display.
        val  times:Long= TimeCovertUtils.convertToMills(content.pubdate)
        holder.itemView.time.text=TimeCovertUtils.getTime(times)

        searcgGoodsholder.itemView.click {
            HandlerContentType.startActivity(mContext,content)
        }
    }
    /**
     * Colours each occurrence of keyword in text with its own span. Example: keyword "ab" in
     * "abcab" gives spans 0–2 and 3–5.
     */
    fun matcherSearchTitle(color: Int, text: String?, keyword: String?): SpannableString? {
        val ss = SpannableString(text)
        // Match the keyword literally, not as a regular expression
        val pattern = Pattern.compile(Pattern.quote(keyword))
        val matcher = pattern.matcher(ss)
        // Each find resumes after the previous match, so overlapping hits are skipped: "aa" in
        // "aaa" colours only 0–2.
        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()
            ss.setSpan(
                ForegroundColorSpan(color),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return ss
    }

    inner class SearchGoodsViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)
}
