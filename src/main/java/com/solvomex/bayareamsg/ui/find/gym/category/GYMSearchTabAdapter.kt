/*
 * Shows a row of Category tabs and tracks which one is selected. Each row is styled from its
 * item's isCheck flag. A tap marks only that item as checked and then reports its position through
 * onItemClick.
 */
package com.solvomex.bayareamsg.ui.find.gym.category

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.cwh.mvvm_base.base.click
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Category

class GYMSearchTabAdapter(mContext: Context, mData: MutableList<Category>) :
    BaseRecyclerViewAdapter<Category>(mContext, mData) {

    /**
     * Must be assigned by the owner; until then taps are ignored because the click handler checks
     * isInitialized first.
     */
    lateinit var onItemClick: (index: Int) -> Unit
    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return TabViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_gym_search_tab,
                parent,
                false
            )
        )
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Both branches set the text colour and the background, so a recycled view never keeps the
        // previous item's selected look.
        if (mData[position].isCheck) {
            holder.itemView.findViewById<TextView>(R.id.mTitle).setTextColor(
                mContext.resources.getColor(
                    R.color.color_3196F9
                )
            )
            holder.itemView.findViewById<TextView>(R.id.mTitle).background =
                mContext.resources.getDrawable(R.drawable.gym_tab_select_bg)
        } else {
            holder.itemView.findViewById<TextView>(R.id.mTitle).setTextColor(
                mContext.resources.getColor(
                    R.color.color_333333
                )
            )
            holder.itemView.findViewById<TextView>(R.id.mTitle).background =
                mContext.resources.getDrawable(R.drawable.gym_tab_unselect_bg)
        }

        holder.itemView.click {
            if (this::onItemClick.isInitialized) {
                // Clears every other flag so at most one tab is checked; e.g. tapping position 2
                // of 4 leaves only index 2 true. The listener is called after the flags are
                // updated.
                for (i in mData.indices) {
                    mData[i].isCheck = i == position
                }
                onItemClick.invoke(position)
            }
        }
    }

}
