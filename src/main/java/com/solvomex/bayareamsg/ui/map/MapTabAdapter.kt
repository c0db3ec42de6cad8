/*
 * Renders each Rich item as a tab row that shows its title, with isSelect deciding both the title
 * color and which of two indicator images appears. A tap on a row hands that row's position to the
 * optional onItemClick callback.
 */
package com.solvomex.bayareamsg.ui.map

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
import com.solvomex.bayareamsg.bean.Rich

class MapTabAdapter(mContext: Context, mData: MutableList<Rich>) :
    BaseRecyclerViewAdapter<Rich>(mContext, mData) {
    /**
     * The owner sets this before taps should be handled; the click handler checks that it is
     * initialized first, so leaving it unset makes taps do nothing.
     */
    lateinit var onItemClick: (Int) -> Unit

    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_map_tab, parent, false)
        return CouponCenterTabAdapterViewHolder(view)
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val data = mData[position]
        holder.itemView.findViewById<TextView>(R.id.mTitle).text = data.title
        // Both branches set the color explicitly because a recycled view keeps the color of the
        // item it last showed; selected tabs get white text and the rest get color_333333.
        if (data.isSelect) {
            holder.itemView.findViewById<TextView>(R.id.mTitle).setTextColor(
                mContext.resources.getColor(
                    R.color.white
                )
            )
        } else {
            holder.itemView.findViewById<TextView>(R.id.mTitle).setTextColor(
                mContext.resources.getColor(
                    R.color.color_333333
                )
            )
        }
        // The Selected and unSelected images are mutually exclusive: exactly one is VISIBLE and
        // the other GONE, so a row with isSelect true shows only Selected.
        holder.itemView.findViewById<ImageView>(R.id.Selected).visibility =
            if (data.isSelect) View.VISIBLE else View.GONE
        holder.itemView.findViewById<ImageView>(R.id.unSelected).visibility =
            if (data.isSelect) View.GONE else View.VISIBLE

        holder.itemView.click {
            // The listener is optional; skip when it was never set
            if (::onItemClick.isInitialized) {
                // Only the bound position is reported and isSelect is left untouched here, so the
                // receiver has to update the flags and refresh the adapter for the highlight to
                // move.
                onItemClick.invoke(position)
            }
        }
    }
}
