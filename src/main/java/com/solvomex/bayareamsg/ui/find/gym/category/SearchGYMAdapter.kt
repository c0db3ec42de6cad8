/*
 * Shows a list of GYM records as item_gym rows with an image, title, optional sell mark, a row of
 * tag chips, distance and address. Tapping a row opens the record through HandlerContentType.
 * onCreateContentViewHolder inflates a bare row, and onBindContentViewHolder fills every view by
 * id lookup each time a row is bound. When mSearchWord is non-null, the plain title is replaced by
 * a SpannableString in which matches of the word are colored. mSearchWord is a public var, so a
 * caller can change it and rebind to refresh the highlighting.
 */
package com.solvomex.bayareamsg.ui.find.gym.category

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.GYM
import com.solvomex.bayareamsg.utils.GlideUtils
import com.solvomex.bayareamsg.utils.HandlerContentType

import java.util.regex.Pattern

open class SearchGYMAdapter(mContext: Context, mData: MutableList<GYM>, var mSearchWord: String?) :
    BaseRecyclerViewAdapter<GYM>(mContext, mData) {

    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView: View = LayoutInflater.from(parent.context).inflate(R.layout.item_gym, parent, false)
        return SearchGYMAdapterViewHolder(itemView)
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = mData[position]
        GlideUtils.loadImage(mContext, model.smallimgurl ?: "", R.drawable.pay_unclick_bg, R.drawable.pay_unclick_bg,holder.itemView.findViewById(R.id.mIcon))
        holder.itemView.findViewById<TextView>(R.id.mTitle).text = model.name ?: ""
        // The sell mark view is hidden when the field is null or empty, and shown otherwise.
        holder.itemView.findViewById<TextView>(R.id.sellmark).visibility = if (model.sellmark.isNullOrEmpty()) View.GONE else View.VISIBLE
        holder.itemView.findViewById<TextView>(R.id.sellmark).text = model.sellmark
        val listView: LinearLayout = holder.itemView.findViewById(R.id.tips)
        val list = model.tagnames
        // Recycled rows still hold the tag views from their previous binding, so without this
        // clear the tags would pile up across binds.
        listView.removeAllViews()
        if (!list.isNullOrEmpty()) {
            for (index in 0 until list.size) {
                // The tag view is inflated with no parent, so the layout_ attributes on the tag
                // layout's root are ignored and LinearLayout defaults apply.
                val typeView: View = LayoutInflater.from(mContext).inflate(R.layout.item_gym_tag, null, false)
                val mName = typeView.findViewById<TextView>(R.id.tagname)
                mName.text = list[index]
                listView.addView(typeView)
            }
        }
        holder.itemView.findViewById<TextView>(R.id.mDistance).text = model.distance ?: ""
        holder.itemView.findViewById<TextView>(R.id.mAddress).text = model.address ?: ""
        holder.itemView.click {
            HandlerContentType.startActivity(mContext,model)
        }
        // This overwrites the title set above, so the highlight is applied only after the plain
        // text has been set.
        if (null != mSearchWord) {
            holder.itemView.findViewById<TextView>(R.id.mTitle).text = matcherSearchTitle(mContext.resources.getColor(R.color.color_3196F9),model.name ?: "",mSearchWord)

        }
    }

    // Colors every occurrence of the keyword inside the text
    fun matcherSearchTitle(color: Int, text: String?, keyword: String?): SpannableString? {
        val ss = SpannableString(text)
        // Pattern.quote makes the keyword match literally, so characters such as "." or "(" match
        // only themselves. Matching is case-sensitive: in "Fit gym fit" the keyword "Fit" colors
        // only the range 0 to 3.
        val pattern = Pattern.compile(Pattern.quote(keyword))
        val matcher = pattern.matcher(ss)
        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()
            // Each match gets its own span object, because a span instance attached once cannot
            // cover several ranges.
            ss.setSpan(ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return ss
    }

}
