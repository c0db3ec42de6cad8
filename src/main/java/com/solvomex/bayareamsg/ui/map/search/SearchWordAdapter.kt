/*
 * Shows saved or hot search words as a list of rows, shortening long words for display. Row taps
 * and delete-icon taps go to two optional callbacks that the hosting screen assigns after
 * construction. A delete tap also removes the word from stored map search history under the
 * "search_map_words" key. Both the displayed rows and the list handed to the constructor change
 * only through setNewData.
 */
package com.solvomex.bayareamsg.ui.map.search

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
 * The adapter keeps the caller's MutableList itself, so setNewData also changes the list the
 * caller passed in.
 */
class SearchWordAdapter(private val historyList: MutableList<HotKeyWord>, private val isHot:Boolean = false) : RecyclerView.Adapter<RecentViewHolder>() {
    /**
     * Assigned by the host after construction; it receives the word after the stored entry has
     * been deleted.
     */
    lateinit var onDeleteKeyWordClick:(String) -> Unit
    lateinit var onKeyWordClick:(String) -> Unit
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecentViewHolder {
        return RecentViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_search_hosity,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int = historyList.size

    override fun onBindViewHolder(holder: RecentViewHolder, position: Int) {
        val hotKeyWord = historyList[position]
        // A null name counts as length 0. For example, a 25-character word shows its first 20
        // characters followed by "...".
        if ((hotKeyWord.name?.length ?: 0) > 20){
            holder.itemView.findViewById<TextView>(R.id.mTvHistory).text = "${hotKeyWord.name!!.substring(0,20)}..."
        }else{
            holder.itemView.findViewById<TextView>(R.id.mTvHistory).text = hotKeyWord.name ?: " "
        }
        holder.itemView.findViewById<ImageView>(R.id.mIvDeleteSingle).click {
            // A null name is passed to storage as a single space, while the callback below
            // receives an empty string. This adapter's own list is not changed here, so the row
            // stays until setNewData is called.
            SPUtils.deleteSearchWord(hotKeyWord.name?:" ","search_map_words")
            // Checking isInitialized lets an unassigned handler be skipped instead of throwing.
            if (::onDeleteKeyWordClick.isInitialized) {
                onDeleteKeyWordClick.invoke(hotKeyWord.name?:"")
            }
        }
        holder.itemView.click {
            if (::onKeyWordClick.isInitialized) {
                onKeyWordClick.invoke(hotKeyWord.name?:"")
            }
        }
    }

    fun setNewData(data:List<HotKeyWord>){
        // Clears and refills the same list in place, then redraws every row.
        historyList.clear()
        historyList.addAll(data)
        notifyDataSetChanged()
    }
}
