/*
 * Shows second-level category tabs and keeps exactly one checked. Binding colours each row from
 * its model's isCheck flag. A click moves the check to that row and then calls onItemClick. The
 * click handler here calls no notify method, so the new highlight appears only after the adapter
 * is refreshed.
 */
package com.solvomex.bayareamsg.ui.map.model

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.cwh.mvvm_base.base.click
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Category

open class SecondTabAdapter(mContext: Context, mData: List<Category>) :
    BaseRecyclerViewAdapter<Category>(mContext, mData) {
    /**
     * Optional. It is called with the clicked position only if it has been assigned.
     */
    lateinit var onItemClick: (position: Int) -> Unit
    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_map_model_second_tab, parent, false)
        return SecondTabAdapterViewHolder(view)
    }


    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = mData[position]
        // Checked rows give the title and the count the same highlight colour. Unchecked rows give
        // them two different colours.
        if (model.isCheck) {
            holder.itemView.findViewById<TextView>(R.id.mTitle)
                .setTextColor(mContext.resources.getColor(R.color.color_3196F9))
            holder.itemView.findViewById<TextView>(R.id.num)
                .setTextColor(mContext.resources.getColor(R.color.color_3196F9))

        } else {
            holder.itemView.findViewById<TextView>(R.id.mTitle)
                .setTextColor(mContext.resources.getColor(R.color.color_333333))
            holder.itemView.findViewById<TextView>(R.id.num)
                .setTextColor(mContext.resources.getColor(R.color.color_A7A7A7))
        }
        // The num view gets only its colour here, never its text.
        holder.itemView.findViewById<TextView>(R.id.mTitle).text = model.channel

        holder.itemView.click {
            // Only the clicked item stays checked
            for (i in 0 until mData.size) {
                mData[i].isCheck = position == i
            }
            if (::onItemClick.isInitialized)
            onItemClick.invoke(position)
        }
    }

}
