/*
 * Binds a list of Show records into search-result rows with an image, title, time, place, price
 * with unit and several badges driven by the record's flags. When mSearchWord is non-null, the
 * plain title is replaced by the result of matcherSearchTitle, which colours every literal
 * occurrence of the word. Views are looked up with findViewById on every bind, and each badge's
 * visibility is set on both branches so a recycled row keeps no stale state. The row's click
 * handler passes its own Show to HandlerContentType.startActivity.
 */
package com.solvomex.bayareamsg.ui.find.search

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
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

import java.util.regex.Matcher
import java.util.regex.Pattern

open class SearchShowAdapter(mContext: Context, mData: List<Show>, var mSearchWord:String?) :
    BaseRecyclerViewAdapter<Show>(mContext, mData) {
    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SearchShowViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_search_show,
                parent,
                false
            )
        )
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val show = mData[position]
        // A null smallimgurl becomes an empty string. The same drawable is passed for both
        // drawable arguments.
        GlideUtils.loadImage(mContext,show.smallimgurl?:"", R.drawable.pay_unclick_bg,R.drawable.pay_unclick_bg,holder.itemView.findViewById<ImageView>(R.id.mIcon))

        val sellmark = show.sellmark
        val subsidy = holder.itemView.findViewById<TextView>(R.id.subsidy)
        // A null or empty sellmark hides the badge. The GONE branch is needed because a recycled
        // row may still be VISIBLE from an earlier item.
        if(sellmark.isNullOrEmpty()) subsidy.visibility = View.GONE else {
            subsidy.visibility = View.VISIBLE
            subsidy.text = show.sellmark?:""
        }

        holder.itemView.findViewById<TextView>(R.id.type).text = show.tag?:""
        holder.itemView.findViewById<TextView>(R.id.mTitle).text = show.name?:""
        holder.itemView.findViewById<TextView>(R.id.mTime).text = show.formattime
        holder.itemView.findViewById<TextView>(R.id.mAddress).text = show.extname?:""
        // This overwrites the plain name set just above. An empty word yields only zero-length
        // matches, so no characters are coloured.
        if (mSearchWord != null) {
            var mTitle = holder.itemView.findViewById<TextView>(R.id.mTitle)
            mTitle.text = matcherSearchTitle(
                mContext.resources.getColor(R.color.color_3196F9),
                show.name?:"",
                mSearchWord
            )
        }
        // The check is an exact comparison with 0.0. Any other price is turned into its Double
        // text, for example 80.0 becomes "80.0", and that text goes through
        // RegexConstants.subZeroAndDot.
        holder.itemView.findViewById<TextView>(R.id.mMoney).text = if(show.startprice==0.0) "免费" else
            RegexConstants.subZeroAndDot(show.startprice.toString())
        // The unit is blanked for a zero price so it never shows beside the free label.
        holder.itemView.findViewById<TextView>(R.id.mUnit).apply {
            if(show.startprice==0.0){
                text = ""
            }else{
                text = show.startpriceunit?:""
            }
        }

        holder.itemView.findViewById<TextView>(R.id.isOver).apply {
            // The isOver badge is shown only when runstatus equals 303.
            if(show.runstatus != 303) visibility = View.GONE else visibility = View.VISIBLE
        }
        holder.itemView.findViewById<TextView>(R.id.inTicket).visibility = if(show.isrushbuy == 1) View.VISIBLE else View.GONE
        holder.itemView.findViewById<TextView>(R.id.can).visibility = if(show.issubscribe == 1) View.VISIBLE else View.GONE
        holder.itemView.findViewById<TextView>(R.id.isSeat).visibility = if(show.isseat == 1) View.VISIBLE else View.GONE
        // topictype sets the first visibility, but the when below can still hide the view.
        // Converttype 1 or 2 changes only the text, so topictype 5 with converttype 1 is shown,
        // while topictype 5 with converttype 3 is hidden.
        holder.itemView.findViewById<TextView>(R.id.convertType).visibility = if(show.topictype == 10) View.GONE else View.VISIBLE
        when(show.converttype){
            1 -> holder.itemView.findViewById<TextView>(R.id.convertType).text = "电子票"
            2 -> holder.itemView.findViewById<TextView>(R.id.convertType).text = "纸质票"
            else ->holder.itemView.findViewById<TextView>(R.id.convertType).visibility=View.GONE
        }
        // The handler is set again on every bind, so a recycled row opens the Show at its current
        // position.
        holder.itemView.click {
            HandlerContentType.startActivity(mContext,show)
        }
    }
    /**
     * 搜索词高亮
     * @param color 高亮的颜色
     * @param text  对应的文本
     * @param keyword   关键词
     */
    fun matcherSearchTitle(color: Int, text: String?, keyword: String?): SpannableString? {
        val string = SpannableString(text)
        // LITERAL makes regex metacharacters in the keyword match as plain characters, so "C++"
        // matches only that text. Matching is case-sensitive because no other flag is given.
        var pattern = Pattern.compile(keyword, Pattern.LITERAL)
        val matcher: Matcher = pattern.matcher(string)
        // Each find() resumes after the previous match, so matches do not overlap. For example,
        // text "abab" with keyword "ab" gets spans 0–2 and 2–4.
        while (matcher.find()) {
            val start: Int = matcher.start()
            val end: Int = matcher.end()
            string.setSpan(ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return string
    }

}
