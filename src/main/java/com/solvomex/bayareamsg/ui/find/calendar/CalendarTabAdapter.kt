/*
 * Shows a row of category tabs, each labelled with its channel, and styles every tab by its
 * isCheck flag: blue text on the selected background, or grey text on the unselected one. A click
 * rewrites every item's isCheck so only the clicked tab is marked, then passes its position to
 * onItemClick, which callers must assign for clicks to take effect.
 */
package com.solvomex.bayareamsg.ui.find.calendar

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.cwh.mvvm_base.base.click
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Category

class CalendarTabAdapter (
    mContext: Context,
    mData: MutableList<Category>
) : BaseRecyclerViewAdapter<Category>(mContext, mData) {

    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = CalendarTabViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_calendar_tab, parent, false)
    )

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = mData[position]

        val getTv = holder.itemView.findViewById<TextView>(R.id.mTitle)
        getTv.text=data.channel
        if (data.isCheck){
            holder.itemView.findViewById<RelativeLayout>(R.id.root).background=mContext.resources.getDrawable(R.drawable.calendar_tab_bg_select)
            holder.itemView.findViewById<TextView>(R.id.mTitle).setTextColor(mContext.resources.getColor(R.color.color_3196F9))
        }else{
            holder.itemView.findViewById<RelativeLayout>(R.id.root).background=mContext.resources.getDrawable(R.drawable.calendar_tab_bg_unselect)
            holder.itemView.findViewById<TextView>(R.id.mTitle).setTextColor(mContext.resources.getColor(R.color.color_666666))

        }

        // The listener captures the position from this bind, so the index it reports is the one
        // the row was last bound with.
        holder.itemView.click {
            // If the callback was never assigned, a click does nothing instead of throwing.
            if (::onItemClick.isInitialized){
                // Only the clicked tab stays selected
                for (i in 0 until mData.size){
                    // With three tabs and position 1, the flags become false, true, false.
                    mData[i].isCheck=i==position
                }

                onItemClick.invoke(position)
            }
        }

    }

    lateinit var onItemClick:(Int)->Unit

}
