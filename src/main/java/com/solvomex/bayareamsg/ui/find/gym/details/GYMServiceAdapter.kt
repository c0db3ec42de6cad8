/*
 * Shows a list of gym services as icon-and-title cells, where the last cell can be turned into a
 * "show all" button. With isNeedAll set, only that last cell answers a tap, and it reports its
 * position through onItemClick. When the flag is false, no tap calls onItemClick, so callers need
 * not assign it.
 */
package com.solvomex.bayareamsg.ui.find.gym.details

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.cwh.mvvm_base.base.click
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.GYMService
import com.solvomex.bayareamsg.utils.GlideUtils
import kotlinx.android.synthetic.main.item_gym_service.view.*

open class GYMServiceAdapter(mContext: Context,mData: MutableList<GYMService>, isNeedAll: Boolean = true) :
    BaseRecyclerViewAdapter<GYMService>(mContext,mData) {

    // Called only from the "show all" cell, so it must be assigned before a tap when isNeedAll is
    // true.
    lateinit var onItemClick: (position: Int) -> Unit
    //是否添加显示全部按钮
    var isNeedAll = true

    // The constructor argument is copied here because the same name is also a plain property that
    // callers may change later.
    init {
        this.isNeedAll = isNeedAll
    }

    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return GYMServiceAdapterViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_gym_service, parent,false))
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = mData[position]
        // The last data item is not drawn as a service; its cell becomes the "show all" button.
        // With 6 items, positions 0 to 4 show services and position 5 shows the button.
        if(position == mData.size-1 && isNeedAll){
            holder.itemView.mTitle.visibility = View.GONE
            holder.itemView.mIcon.visibility = View.GONE
            holder.itemView.All.visibility = View.VISIBLE
        }else{
            holder.itemView.mTitle.visibility = View.VISIBLE
            holder.itemView.mIcon.visibility = View.VISIBLE
            holder.itemView.All.visibility = View.GONE
            GlideUtils.loadImage(mContext, item.logo ?: "", R.drawable.movable_img_bg, R.drawable.movable_img_bg,holder.itemView.mIcon)
            holder.itemView.mTitle.text = item.name ?:""
        }
        // Position is captured when the row is bound, so the check uses the size of mData as it is
        // at tap time.
        holder.itemView.click {
            // 只有末尾的全部按钮响应点击
            if (position==mData.size-1 && isNeedAll) {
                onItemClick(position)
            }
        }
    }
}
