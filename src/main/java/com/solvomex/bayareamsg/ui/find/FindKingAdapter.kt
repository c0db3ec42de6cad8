/*
 * Shows FindBanner items as item_find_king rows, each with the item's picture and name. Tapping a
 * row passes its item to HandlerContentType. BaseRecyclerViewAdapter supplies mContext and mData
 * and calls both content hooks.
 */
package com.solvomex.bayareamsg.ui.find

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.FindBanner
import com.solvomex.bayareamsg.utils.GlideUtils
import com.solvomex.bayareamsg.utils.HandlerContentType
import kotlinx.android.synthetic.main.item_find_king.view.*

open class FindKingAdapter(mContext: Context, mData: MutableList<FindBanner>) :
        BaseRecyclerViewAdapter<FindBanner>(mContext, mData) {

    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return FindKingAdapterViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_find_king, parent, false
            )
        )
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.apply {
            val data=mData[position]
            // A null picurl becomes an empty string, and movable_img_bg is passed for both
            // drawable arguments.
            GlideUtils.loadImage(mContext,data.picurl?:"",R.drawable.movable_img_bg,R.drawable.movable_img_bg,mIcon)
            mTitle.text=data.name
            // The listener is set again on each bind, so a recycled row passes its current item.
            click {
                HandlerContentType.startActivity(mContext,data)
            }
        }
    }
}
