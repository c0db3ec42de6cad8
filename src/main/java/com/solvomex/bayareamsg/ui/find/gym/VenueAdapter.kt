/*
 * Binds ThemeActivities items into item_venue rows through the base adapter's content-view hooks.
 * Each bind loads the banner image, fills in the title and address, and uses empty strings where
 * fields are null. It also attaches a click that hands the item to HandlerContentType.
 */
package com.solvomex.bayareamsg.ui.find.gym

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.cwh.mvvm_base.base.click
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.ThemeActivities
import com.solvomex.bayareamsg.utils.GlideUtils
import com.solvomex.bayareamsg.utils.HandlerContentType

open class VenueAdapter(mContext: Context, mData: MutableList<ThemeActivities>) :
    BaseRecyclerViewAdapter<ThemeActivities>(mContext = mContext, mData = mData) {

    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_venue, parent, false)
        // The holder caches no views, so every bind looks up its child views by id.
        return VenueAdapterViewHolder(view)
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = mData[position]
        GlideUtils.loadImage(mContext, item.bannerpic ?: "", imageView = holder.itemView.findViewById<ImageView>(R.id.mIcon))
        holder.itemView.findViewById<TextView>(R.id.mTitle).text = item.name ?: ""
        holder.itemView.findViewById<TextView>(R.id.mAddress).text = item.address ?: ""

        // The listener is set again on every bind, so a recycled row opens the item now at this
        // position.
        holder.itemView.click {
            HandlerContentType.startActivity(mContext, item)
        }

    }

}
