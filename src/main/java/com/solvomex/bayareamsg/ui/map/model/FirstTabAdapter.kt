/*
 * Shows Category tabs with a single-choice mark, where each row shows the channel as its title and
 * a check icon only while isCheck is true. A tap makes the tapped item the only checked one, then
 * hands its row index to onItemClick when that listener is set.
 */
package com.solvomex.bayareamsg.ui.map.model

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.cwh.mvvm_base.base.click
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Category

open class FirstTabAdapter(mContext: Context, mData: MutableList<Category>) :
    BaseRecyclerViewAdapter<Category>(mContext, mData) {

    /**
     * Optional: if it is left unset, taps still change the selection but call nothing.
     */
    lateinit var onItemClick: (Int) -> Unit

    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val coupontabView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_map_model_first_tab, parent, false)
        return CouponCenterTabAdapterViewHolder(coupontabView)
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = mData[position]
        (holder.itemView.findViewById<TextView>(R.id.mTitle)).text = model.channel
        (holder.itemView.findViewById<ImageView>(R.id.Selected)).visibility =
            if (model.isCheck) View.VISIBLE else View.GONE
        holder.itemView.click {
            // For example, tapping row 2 of 4 leaves isCheck true only at index 2.
            for (i in 0 until mData.size) {
                mData[i].isCheck = position == i
            }
            if (::onItemClick.isInitialized) {
                onItemClick(position)
            }
        }
    }


}
