/*
 * Shows a list of GYMProject items as rows inflated from item_detail_venue, each with the item's
 * small image and its extname. A tap on a row passes that item and its position to
 * HandlerContentType.startActivity. The base adapter supplies mContext and mData, this class
 * creates DetailVenueAdapterViewHolder for each row, and the views are looked up by id each time a
 * row is bound.
 */
package com.solvomex.bayareamsg.ui.find.gym.details

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.cwh.mvvm_base.base.click
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.GYMProject
import com.solvomex.bayareamsg.utils.GlideUtils
import com.solvomex.bayareamsg.utils.HandlerContentType

class DetailVenueAdapter(mContext: Context, mData: MutableList<GYMProject>) :
    BaseRecyclerViewAdapter<GYMProject>(mContext, mData) {
    override fun onCreateContentViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return DetailVenueAdapterViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_detail_venue, parent, false)
        )
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Position is expected to lie within mData, since indexing past its end throws.
        val mItem = mData[position]
        // placeholder and error images keep their defaults
        GlideUtils.loadImage(
            mContext,
            mItem.smallimgurl ?: "",
            imageView = holder.itemView.findViewById<ImageView>(R.id.mIcon),
        )
        // A null extname shows as empty text rather than the string "null".
        holder.itemView.findViewById<TextView>(R.id.mTitle).text =
            mItem.extname ?: ""
        // The lambda captures this bind's mItem and position, so a recycled row opens the item it
        // currently shows.
        holder.itemView.click {
            HandlerContentType.startActivity(mContext, mItem, position)
        }
    }

}
