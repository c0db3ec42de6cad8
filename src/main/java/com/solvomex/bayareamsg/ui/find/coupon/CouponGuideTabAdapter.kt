/*
 * Shows a row of tab titles built from Rich items. The selected tab's title is white and its
 * Selected marker is visible. Taps are reported by position through onItemClick, which the owner
 * must assign before any tap is forwarded.
 */
package com.solvomex.bayareamsg.ui.find.coupon

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.cwh.mvvm_base.base.click
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.bean.Rich
import kotlinx.android.synthetic.main.item_coupon_guide_tab.view.*

class CouponGuideTabAdapter(mContext: Context, mData: MutableList<Rich>) :
    BaseRecyclerViewAdapter<Rich>(mContext, mData) {
    // The row is inflated with attachToRoot false because RecyclerView attaches each item view
    // itself.
    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return CouponGuideTabAdapterViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_coupon_guide_tab, parent, false)
        )
    }

    @SuppressLint("UseCompatLoadingForColorStateLists")
    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = mData[position]
        holder.itemView.mTitle.text = data.title
        // isSelect sets both the title color and the marker's visibility. Tapping does not change
        // it, so the owner must update isSelect on the items and rebind.
        if (data.isSelect) {
            holder.itemView.mTitle.setTextColor(mContext.resources.getColor(R.color.white))
        } else {
            holder.itemView.mTitle.setTextColor(mContext.resources.getColor(R.color.color_FB633E))
        }
        holder.itemView.Selected.visibility = if (data.isSelect) View.VISIBLE else View.GONE

        // Only forward the click once a listener has been assigned
        holder.itemView.click {
            if (this::onItemClick.isInitialized) {
                onItemClick(position)
            }
        }

    }

    // This stays unset until the owner assigns it, and the isInitialized check above stops an
    // early tap from throwing UninitializedPropertyAccessException.
    lateinit var onItemClick: ((index: Int) -> Unit)

}
