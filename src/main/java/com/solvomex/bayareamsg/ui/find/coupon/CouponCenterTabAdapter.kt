/*
 * Binds coupon tab rows. Each Rich item's title goes into mTitle, and its isSelect flag picks the
 * title colour and which of the Selected and unSelected images shows. Taps are reported by
 * position through onItemClick, so the caller must change isSelect and refresh the list.
 */
package com.solvomex.bayareamsg.ui.find.coupon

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

class CouponCenterTabAdapter(mContext: Context, mData: MutableList<Rich>) :
    BaseRecyclerViewAdapter<Rich>(mContext, mData) {

    /**
     * Tap callback that the caller may set; taps are ignored until it is assigned, because of the
     * isInitialized check below.
     */
    lateinit var onItemClick: (position: Int) -> Unit
    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return CouponCenterTabAdapterViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_coupon_tab, parent, false)
        )
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = mData[position]
        holder.itemView.findViewById<TextView>(R.id.mTitle).text = item.title
        // 如果选中
        if (item.isSelect) {
           holder.itemView.findViewById<TextView>(R.id.mTitle).setTextColor(mContext.resources.getColor(R.color.color_333333))
       } else {
            holder.itemView.findViewById<TextView>(R.id.mTitle).setTextColor(mContext.resources.getColor(R.color.color_FB633E))
        }
        // Only the first row gets its own unselected background, and every other row shares one.
        if (position == 0) {
            holder.itemView.findViewById<ImageView>(R.id.unSelected).
            setImageResource(R.drawable.coupon_discount_one_unselected_bg)
        } else {
            holder.itemView.findViewById<ImageView>(R.id.unSelected).
            setImageResource(R.drawable.coupon_discount_unselected_bg)
        }

        // Exactly one of the two images is visible, so a recycled row never shows both.
        holder.itemView.findViewById<ImageView>(R.id.Selected).visibility = if (item.isSelect) View.VISIBLE else View.GONE
        holder.itemView.findViewById<ImageView>(R.id.unSelected).visibility = if (item.isSelect) View.GONE else View.VISIBLE
        // The position is fixed when the row is bound, so rows must be rebound after the list
        // changes for taps to report current indices.
        holder.itemView.click {
            if (::onItemClick.isInitialized) {
                onItemClick(position)
            }
        }
    }
}
