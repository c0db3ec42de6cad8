/*
 * Binds a list of Show items into item_music_show rows for a RecyclerView, with mContext and mData
 * supplied by BaseRecyclerViewAdapter. Row creation inflates the layout into a plain holder.
 * Binding reads one Show by position, fills the icon, title, price and unit, and sets a row click
 * that passes the Show to HandlerContentType.startActivity.
 */
package com.solvomex.bayareamsg.ui.find

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.utils.RegexConstants
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Show
import com.solvomex.bayareamsg.utils.GlideUtils
import com.solvomex.bayareamsg.utils.HandlerContentType
import kotlinx.android.synthetic.main.item_music_show.view.*

class MusicShowAdapter(
    mContext: Context,
    mData: MutableList<Show>
) : BaseRecyclerViewAdapter<Show>(mContext, mData) {
    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_music_show, parent, false)
        return MusicShowAdapterViewHolder(view)
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val show = mData[position]
        GlideUtils.loadImage(mContext,show.smallimgurl?: "",R.drawable.movable_img_bg,R.drawable.movable_img_bg,holder.itemView.mIcon)
        // Both branches set visibility because rows are recycled and keep old state; INVISIBLE
        // keeps the badge's space so the row layout doesn't shift.
        if(show.isrushbuy==1)
            holder.itemView.inTicket.visibility=View.VISIBLE
        else
            holder.itemView.inTicket.visibility=View.INVISIBLE
        holder.itemView.mTitle.text=show.name?:""
        // A startprice of exactly 0.0 shows 免费 and clears the unit below; any other price, e.g.
        // 80.0, is passed as the string "80.0" to subZeroAndDot.
        holder.itemView.mNum.text=if(show.startprice==0.0)"免费" else RegexConstants.subZeroAndDot(show.startprice.toString())
        if(show.startprice==0.0){
            holder.itemView.mUnit.text=""
        }else{
            holder.itemView.mUnit.text=show.startpriceunit?:""
        }
        holder.itemView.click {
            HandlerContentType.startActivity(mContext,show)
        }
    }


}
