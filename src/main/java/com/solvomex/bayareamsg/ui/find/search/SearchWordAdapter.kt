/*
 * Shows keyword names from HotKeyWord items and reports taps through two optional callbacks.
 * Tapping a row's delete icon first removes the word from local storage under "search_find_words",
 * then calls onDeleteKeyWordClick; tapping the row calls onKeyWordClick. The adapter keeps the
 * caller's list and setNewData replaces its contents in place.
 */
package com.solvomex.bayareamsg.ui.find.search

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cwh.mvvm_base.base.click
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.HotKeyWord
import com.solvomex.bayareamsg.utils.SPUtils

/**
 * describe：最近搜索列表的适配器
 */
internal class SearchWordAdapter(private val historyList: MutableList<HotKeyWord>, private val isHot: Boolean = false) : RecyclerView.Adapter<RecentViewHolder>() {

    /**
     * 删除关键字搜索点击事件
     */
    lateinit var onDeleteKeyWordClick: (String) -> Unit

    /**
     * 关键字点击事件
     */
    lateinit var onKeyWordClick: (String) -> Unit

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecentViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_search_hosity, parent, false)
        return RecentViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return historyList.size
    }

    override fun onBindViewHolder(holder: RecentViewHolder, position: Int) {
        val word = historyList[position]
        // A 25-character name shows its first 20 characters plus "..."; a null name shows a single
        // space.
        when {
            (word.name?.length ?: 0) > 20 -> holder.itemView.findViewById<TextView>(R.id.mTvHistory).text ="${word.name!!.substring(0,20)}..."
            else -> holder.itemView.findViewById<TextView>(R.id.mTvHistory).text =word.name ?: " "
        }
        holder.itemView.findViewById<ImageView>(R.id.mIvDeleteSingle).click {
            // A null name is deleted from storage as a single space but is passed to the callback
            // as an empty string.
            val deleteWord = word.name ?: " "
            //先从本地删除
            SPUtils.deleteSearchWord(deleteWord, "search_find_words")

            // Both callbacks are lateinit, so this check avoids an exception when the host never
            // assigned one.
            if (::onDeleteKeyWordClick.isInitialized) {
                onDeleteKeyWordClick.apply {
                    invoke(word.name ?: "")
                }
            }
        }
        holder.itemView.click {
            if (::onKeyWordClick.isInitialized) {
                onKeyWordClick.apply {
                    invoke(word.name ?: "")
                }
            }
        }
    }

    fun setNewData(data: List<HotKeyWord>) {
        // This mutates the same list object given to the constructor, so the caller's list changes
        // too.
        historyList.clear()
        historyList.addAll(data)
        notifyDataSetChanged()
    }

}
