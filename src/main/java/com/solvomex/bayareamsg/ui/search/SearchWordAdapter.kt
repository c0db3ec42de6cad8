/*
 * A RecyclerView adapter that shows keyword rows from a list it shares with its creator. Each row
 * shows the name, cut to 20 characters. Tapping the row reports the word through onKeyWordClick.
 * The delete icon removes the word from SPUtils storage and then calls onDeleteKeyWordClick.
 * setNewData swaps the contents in place and redraws every row.
 */
package com.solvomex.bayareamsg.ui.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cwh.mvvm_base.base.click
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.HotKeyWord
import com.solvomex.bayareamsg.utils.SPUtils

/**
 * historyList is held by reference, so setNewData also changes the caller's list.
 */
internal class SearchWordAdapter(private val historyList: MutableList<HotKeyWord>, private val isHot: Boolean = false) : RecyclerView.Adapter<RecentViewHolder>() {
    lateinit var onKeyWordClick: (String) -> Unit
    lateinit var onDeleteKeyWordClick: (String) -> Unit

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecentViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_search_hosity, parent, false)
        return RecentViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecentViewHolder, position: Int) {
        val word = historyList[position]
        // A name of 25 characters shows its first 20 plus "...", 23 in all, while a null name
        // counts as length 0 and shows a single space.
        if ((word.name?.length ?: 0) > 20) {
            holder.itemView.findViewById<TextView>(R.id.mTvHistory).text = word.name!!.substring(0, 20) + "..."
        } else {
            holder.itemView.findViewById<TextView>(R.id.mTvHistory).text = word.name ?: " "
        }
        // The row is not removed from historyList here and stays visible until setNewData is
        // called. A null name goes to storage as a space but to the callback as an empty string.
        holder.itemView.findViewById<ImageView>(R.id.mIvDeleteSingle).click {
            SPUtils.deleteSearchWord(word.name ?: " ")
            // Reading an unset lateinit throws, so this check makes both callbacks optional.
            if (::onDeleteKeyWordClick.isInitialized) {
                onDeleteKeyWordClick(word.name ?: "")
            }
        }
        holder.itemView.click {
            if (::onKeyWordClick.isInitialized) {
                onKeyWordClick(word.name ?: "")
            }
        }
    }

    override fun getItemCount(): Int {
        return historyList.size
    }

    fun setNewData(data: List<HotKeyWord>) {
        historyList.clear()
        historyList.addAll(data)
        notifyDataSetChanged()
    }

}
