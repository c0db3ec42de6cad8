/*
 * Binds Show items into rows of the item_ticket layout. Each row gets a rounded thumbnail, name
 * and tag, and a tap hands the Show to HandlerContentType. The inTicket, mNum, mUnit and subsidy
 * views are hidden on every bind, so this adapter uses only the image and text parts of that
 * layout.
 */
package com.solvomex.bayareamsg.ui.find

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Show
import com.solvomex.bayareamsg.utils.GlideUtils
import com.solvomex.bayareamsg.utils.HandlerContentType

open class ExhibitionAdapter(mContext: Context, mData: List<Show>) : BaseRecyclerViewAdapter<Show>(mContext, mData) {

    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_ticket, parent, false)
        return BillboardViewHolder(view)
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val show: Show = mData[position]
        // A null URL becomes an empty string, so the load still runs with the two given drawables.
        GlideUtils.loadRoundImage(mContext, show.smallimgurl ?: "", R.drawable.pay_unclick_bg,
            R.drawable.pay_unclick_bg, imageView = holder.itemView.findViewById(R.id.mIcon))
        holder.itemView.findViewById<TextView>(R.id.mTitle).text = show.name ?: ""
        holder.itemView.findViewById<TextView>(R.id.type).text = show.tag ?: ""
        // The click listener is replaced on each bind, so a recycled row opens the Show now bound
        // to it.
        holder.itemView.click {
            HandlerContentType.startActivity(mContext, show)
        }
        val inTicket = holder.itemView.findViewById<TextView>(R.id.inTicket)
        // These views are set to GONE on every bind, so they take no space and no recycled row
        // brings them back.
        inTicket.visibility = View.GONE
        val num = holder.itemView.findViewById<TextView>(R.id.mNum)
        num.visibility = View.GONE
        val unit = holder.itemView.findViewById<TextView>(R.id.mUnit)
        unit.visibility = View.GONE
        val subsidy = holder.itemView.findViewById<TextView>(R.id.subsidy)
        subsidy.visibility = View.GONE
    }
}
