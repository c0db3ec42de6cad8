/*
 * Binds Show items into item_ticket rows for a RecyclerView, using the mContext and mData held by
 * BaseRecyclerViewAdapter. Binding fills the image, an optional sellmark badge, title, tag, price
 * with unit, and a status badge. A row click opens ShowDetailsActivity with the Show's xid under
 * the "id" extra.
 */
package com.solvomex.bayareamsg.ui.find

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.utils.RegexConstants
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Show
import com.solvomex.bayareamsg.ui.find.show.ShowDetailsActivity
import com.solvomex.bayareamsg.utils.GlideUtils
import kotlinx.android.synthetic.main.item_ticket.view.*

/**
 * 演出
 */
class TicketAdapter(
    mContext: Context,
    mData: MutableList<Show>
) : BaseRecyclerViewAdapter<Show>(mContext, mData) {
    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_ticket, parent, false)
        return MovableViewHolder(view)
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val show = mData[position]
        GlideUtils.loadImage(mContext,show.smallimgurl?: "",R.drawable.movable_img_bg,R.drawable.movable_img_bg,holder.itemView.mIcon)
        // A null or empty sellmark hides the badge with GONE so it takes no space; each branch
        // sets visibility because recycled rows keep their old state.
        if(show.sellmark.isNullOrEmpty()){
            holder.itemView.subsidy.visibility=View.GONE
        }else{
            holder.itemView.subsidy.visibility=View.VISIBLE
            holder.itemView.subsidy.text=show.sellmark?:""
        }
        holder.itemView.mTitle.text=show.name?:""
        holder.itemView.type.text=show.tag?:""
        // Uses the same price rule as the music list: exactly 0.0 shows 免费 with an empty unit, and
        // any other value shows the formatted price plus startpriceunit.
        holder.itemView.mNum.text=if(show.startprice==0.0)"免费" else RegexConstants.subZeroAndDot(show.startprice.toString())
        if(show.startprice==0.0){
            holder.itemView.mUnit.text=""
        }else{
            holder.itemView.mUnit.text=show.startpriceunit?:""
        }
        // Only runstatus 302 shows the inTicket badge; every other status, including unknown ones,
        // hides it but keeps its space.
        when(show.runstatus){
            302,->holder.itemView.inTicket.visibility=View.VISIBLE
            else->holder.itemView.inTicket.visibility=View.INVISIBLE
        }
        holder.itemView.click {
            mContext.startActivity(Intent(mContext,ShowDetailsActivity::class.java).also {
                it.putExtra("id",show.xid)
            })
        }
    }

}
