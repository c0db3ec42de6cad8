/*
 * Shows search keywords as rows, each of which runs the keyword when tapped and can delete it from
 * stored history. The adapter holds the caller's mutable list itself, not a copy, so setNewData
 * changes that same list. Both callbacks are optional, and each one runs only if it has been
 * assigned.
 */
package com.solvomex.bayareamsg.ui.map.model

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cwh.mvvm_base.base.click
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.HotKeyWord
import com.solvomex.bayareamsg.utils.SPUtils

internal class SearchWordAdapter constructor(
    private val historyList: MutableList<HotKeyWord>,
    private val isHot: Boolean = false
) :
    RecyclerView.Adapter<RecentViewHolder>() {
    /**
     * Receives the keyword's full, untrimmed name, or an empty string when the name is null.
     */
    lateinit var onKeyWordClick: (word: String) -> Unit
    lateinit var onDeleteKeyWordClick: (word: String) -> Unit

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecentViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_search_hosity, parent, false)
        return RecentViewHolder(view)
    }

    override fun getItemCount() = historyList.size

    override fun onBindViewHolder(holder: RecentViewHolder, position: Int) {
        val word = historyList[position]
        // Long words are cut to 20 characters
        if ((word.name?.length ?: 0) > 20) {
            holder.itemView.findViewById<TextView>(R.id.mTvHistory)
                .text = "${word.name!!.substring(0, 20) + "..."}"
        } else {
            holder.itemView.findViewById<TextView>(R.id.mTvHistory).text = word.name ?: " "
        }
        holder.itemView.findViewById<ImageView>(R.id.mIvDeleteSingle)
            .click {
                // Removes the word from the "search_map_words" store before the callback runs. It
                // does not remove the row from historyList, so the row stays in this adapter's
                // list until the caller changes it.
                SPUtils.deleteSearchWord(word.name ?: " ", "search_map_words")
                if (::onDeleteKeyWordClick.isInitialized)
                    onDeleteKeyWordClick.invoke(word.name ?: "")
            }
        holder.itemView.click {
            if (::onKeyWordClick.isInitialized)
                onKeyWordClick.invoke(word.name ?: "")
        }
    }

    /**
     * Clears and refills the list given to the constructor, so the caller's list changes as well,
     * and then redraws every row.
     */
    fun setNewData(data: List<HotKeyWord>) {
        historyList.clear()
        historyList.addAll(data)
        this.notifyDataSetChanged()
    }

}
