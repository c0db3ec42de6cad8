/*
 * Adapts a list of GYMCategory into icon-and-title tiles for a RecyclerView. Tapping a tile opens
 * a search for that category. When isNeedAll is true, the last entry of mData is shown as an "all"
 * tile, using its own icon and the text 全部 instead of its logo and name. Tapping that tile opens
 * GYMAllCategoryActivity.
 */
package com.solvomex.bayareamsg.ui.find.gym

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.cwh.mvvm_base.base.click
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.GYMCategory
import com.solvomex.bayareamsg.utils.GlideUtils
import com.solvomex.bayareamsg.utils.HandlerContentType
import kotlinx.android.synthetic.main.item_gym_category.view.*

open class GYMCategoryAdapter(mContext: Context, mData:List<GYMCategory>,var isNeedAll: Boolean = true):BaseRecyclerViewAdapter<GYMCategory>(mContext,mData) {
    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_gym_category,parent,false)
        return MovableViewHolder(view)
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = mData[position]
        // The last position is overwritten rather than appended: with 8 items and isNeedAll true,
        // position 7 shows icon_all, and that entry's own data is never displayed.
        if(position == mData.size - 1 && isNeedAll){
            holder.itemView.mIcon.setImageResource(R.mipmap.icon_all)
            holder.itemView.mTitle.text = "全部"
        }else{
            // A null logo becomes an empty URL, so the movable_img_bg drawable is passed as both
            // the placeholder and the error image.
            val imgUrl = data.logo ?: ""
            GlideUtils.loadImage(mContext,imgUrl,R.drawable.movable_img_bg,R.drawable.movable_img_bg,holder.itemView.mIcon)
            holder.itemView.mTitle.text = data.name ?: ""
        }
        holder.itemView.click {
            // The lambda captures the position and data from bind time, so the tap target follows
            // whatever was bound last.
            if(position == mData.size - 1 && isNeedAll){
                mContext.startActivity(Intent(mContext,GYMAllCategoryActivity::class.java))
            }else{
                HandlerContentType.startSearchGYMActivity(mContext,data)
            }
        }
    }

}
