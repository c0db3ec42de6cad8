package com.solvomex.bayareamsg.ui.map.model

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.cwh.mvvm_base.base.click
import com.solvomex.bayareamsg.R
import com.tencent.tencentmap.mapsdk.maps.model.LatLng

open class MapModelResultAdapter(mContext: Context, mData: MutableList<LatLng>) :
    BaseRecyclerViewAdapter<LatLng>(mContext, mData) {

    /**
     * Optional. When unset, row clicks do nothing; the isInitialized guard keeps the lateinit from
     * throwing.
     */
    lateinit var onItemClick: (Int) -> Unit

    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val coupontabView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_map_model_result, parent, false)
        return MapModelResultAdapterViewHolder(coupontabView)
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = mData[position]
        // Only the row index reaches the callback, so the receiver looks up the LatLng in mData
        // itself.
        holder.itemView.click {
            if (::onItemClick.isInitialized) {
                onItemClick(position)
            }
        }
    }


}
