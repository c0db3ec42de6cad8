/*
 * Lists Show results with a name and address per row, and reports a tapped row's index to
 * onItemClick once that listener has been assigned.
 */
package com.solvomex.bayareamsg.ui.map.model

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.cwh.mvvm_base.base.click
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Show
import kotlinx.android.synthetic.main.item_map_model_result.view.*

open class MapModelResultAdapter(mContext: Context, mData: MutableList<Show>) :
    BaseRecyclerViewAdapter<Show>(mContext, mData) {

    // Optional: the isInitialized check below keeps taps harmless while it is unset.
    lateinit var onItemClick: (Int) -> Unit

    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val coupontabView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_map_model_result, parent, false)
        return MapModelResultAdapterViewHolder(coupontabView)
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = mData[position]
        // The title and address views come from the row layout through synthetic lookups on
        // itemView.
        holder.itemView.mTitle.text = model.name
        holder.itemView.mAddress.text = model.address
        // Only the row index reaches the callback, so the receiver looks up the result's marker
        // itself.
        holder.itemView.click {
            // Without this check, reading an unset lateinit property would throw on tap.
            if (::onItemClick.isInitialized) {
                onItemClick(position)
            }
        }
    }


}
