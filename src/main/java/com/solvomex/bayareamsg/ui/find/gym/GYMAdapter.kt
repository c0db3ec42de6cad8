/*
 * Binds GYM records into list rows using the item_gym layout and GYMAdapterViewHolder. Each row
 * shows the small image, name, an optional sell mark, one tag chip per tag name, distance and
 * address. A tap on the row passes the GYM to HandlerContentType.startActivity.
 */
package com.solvomex.bayareamsg.ui.find.gym

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.GYM
import com.solvomex.bayareamsg.utils.GlideUtils
import com.solvomex.bayareamsg.utils.HandlerContentType

import kotlinx.android.synthetic.main.item_gym.view.*
import kotlinx.android.synthetic.main.item_gym_tag.view.tagname

class GYMAdapter(mContext: Context, mData: MutableList<GYM>) : BaseRecyclerViewAdapter<GYM>(mContext, mData) {
    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var view = LayoutInflater.from(parent.context).inflate(R.layout.item_gym, parent, false)
        return GYMAdapterViewHolder(view)
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        mData[position]?.apply {
            // A null image URL becomes an empty string, and pay_unclick_bg is passed for both
            // drawable arguments.
            var ivUrl = smallimgurl ?: ""
            GlideUtils.loadImage(mContext,ivUrl,R.drawable.pay_unclick_bg,R.drawable.pay_unclick_bg,holder.itemView.mIcon)
            holder.itemView.mTitle.text = name ?: ""
            // The sell mark is hidden when it is null or empty.
            holder.itemView.sellmark.visibility = if (sellmark == null || sellmark!!.isEmpty()) View.GONE else View.VISIBLE
            holder.itemView.sellmark.text = sellmark

            var layout = holder.itemView.tips
            var tips = tagnames
            // Recycled rows still hold the previous item's tag views, so the container is emptied
            // before one item_gym_tag view is inflated per tag name. A null or empty list leaves
            // the container empty.
            layout.removeAllViews()
            if (tips != null && !tips.isEmpty()) {
                tips.forEach {
                    var view = LayoutInflater.from(mContext).inflate(R.layout.item_gym_tag, null, false)
                    view.tagname.text = it
                    layout.addView(view)
                }
            }
            // Null distance and address are shown as empty strings.
            holder.itemView.mDistance.text = distance?:""
            holder.itemView.mAddress.text = address?:""
            holder.itemView.click {
                HandlerContentType.startActivity(mContext,this)
            }
        }
    }
}
