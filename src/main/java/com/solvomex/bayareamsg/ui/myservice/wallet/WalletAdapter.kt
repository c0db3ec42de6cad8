/*
 * Renders a wallet list in a RecyclerView, mixing group header rows and ticket rows drawn from the
 * same list of Wallet entries. getItemViewType picks a type from each entry's isGroup flag,
 * onCreateContentViewHolder inflates the matching layout, and onBindContentViewHolder fills it.
 * Header rows show only a status label, while ticket rows show image, title, description, venue,
 * ticket form and a coloured status label, and open WalletDetailActivity on click. Header rows
 * compare status against SessionsStatus values, ticket rows against WalletStatus values.
 */
package com.solvomex.bayareamsg.ui.myservice.wallet

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.cwh.mvvm_base.base.click
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.SessionsStatus
import com.solvomex.bayareamsg.model.Wallet
import com.solvomex.bayareamsg.model.WalletStatus
import com.solvomex.bayareamsg.utils.GlideUtils
import kotlinx.android.synthetic.main.item_wallet.view.*
import kotlinx.android.synthetic.main.item_wallet_group.view.*

/**
 * 演出适配器
 */
class WalletAdapter(mContext: Context, mData: MutableList<Wallet>) : BaseRecyclerViewAdapter<Wallet>(mContext, mData) {

    // View-type codes returned by getItemViewType and tested in onCreateContentViewHolder.
    private val GROUP = 100
    private val NORMAL = 101


    // Only GROUP gets the header layout; NORMAL and any other type code, including one from the
    // base class, get item_wallet with WalletViewHolder.
    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == GROUP) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_wallet_group, parent, false)
            return WalletGroupViewHolder(view)
        }
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_wallet, parent, false)
        return WalletViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        // A position equal to mData.size lies past the last entry, for example position 3 with 3
        // entries, so it goes to the base class instead of indexing mData, which would throw.
        if(position != mData.size){
            if (mData[position].isGroup) {
                return GROUP
            }
            return NORMAL
        }else{
            super.getItemViewType(position)
            return super.getItemViewType(position)
        }
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val it = mData[position]
        if (it.isGroup) {
            // Any status other than FINISH or INVALID is labelled as awaiting use.
            if (it.status == SessionsStatus.FINISH.status()) {
                holder.itemView.mGroupTitle.text = "已完成"
            } else if (it.status == SessionsStatus.INVALID.status()) {
                holder.itemView.mGroupTitle.text = "已过期"
            } else {
                holder.itemView.mGroupTitle.text = "待使用"
            }
        } else {
            // A null image url is passed to GlideUtils as an empty string.
            val img = it.smallimgurl ?: ""
            GlideUtils.loadImage(mContext, img, imageView = holder.itemView.mIcon)
            // The isviolate badge shows only when the flag equals exactly 1.
            holder.itemView.isviolate.visibility = if(it.isviolate==1){View.VISIBLE}else{View.GONE}
            holder.itemView.type.text = it.tag?:""
            holder.itemView.type.visibility = if(!it.tag.isNullOrEmpty()){View.VISIBLE}else{View.GONE}
            holder.itemView.mTitle.text = it.projectname
            // Visibility is reset first because a recycled holder may still be hidden from an
            // earlier bind. With performancedesc "A" and ticketname "B" the text is "A B". If only
            // one is set, that one is shown. If neither is set, the view is hidden.
            holder.itemView.mNameDesc.visibility = View.VISIBLE
            if(!it.performancedesc.isNullOrEmpty() && !it.ticketname.isNullOrEmpty()){
                holder.itemView.mNameDesc.text = it.performancedesc + " " + it.ticketname
            }else if(!it.performancedesc.isNullOrEmpty()){
                holder.itemView.mNameDesc.text = it.performancedesc.toString()
            }else if(!it.ticketname.isNullOrEmpty()){
                holder.itemView.mNameDesc.text = it.ticketname.toString()
            }else{
                holder.itemView.mNameDesc.visibility = View.GONE
            }
            holder.itemView.mTime.text = it.performancename
            // With extname "Hall" and extaddress "Road" the line reads "Hall | Road". Without
            // extname only the address is shown.
            if(!it.extname.isNullOrEmpty()){
                holder.itemView.mAddress.text = it.extname + " | " + it.extaddress
            }else{
                holder.itemView.mAddress.text = it.extaddress
            }
            // mDesc starts as the ticket name. converttype 1 or 2 replaces it with a ticket-form
            // label, and any other value keeps the ticket name.
            holder.itemView.mDesc.text = it.ticketname

            when (it.converttype) {
                1 -> {
                    holder.itemView.mDesc.text = "电子票"
                }
                2 -> {
                    holder.itemView.mDesc.text = "纸质票"
                }
            }


            // Every branch sets the label and all five colours, so a recycled row never keeps the
            // colours of its previous status. Any status other than FINISH or INVALID is styled as
            // pending.
            if (it.status == WalletStatus.FINISH.status()) {
                //已完成
                holder.itemView.inTicket.text = "已完成"
                holder.itemView.inTicket.setTextColor(mContext.resources.getColor(R.color.color_666666))
                holder.itemView.mTitle.setTextColor(mContext.resources.getColor(R.color.color_333333))
                holder.itemView.mTime.setTextColor(mContext.resources.getColor(R.color.color_666666))
                holder.itemView.mAddress.setTextColor(mContext.resources.getColor(R.color.color_666666))
                holder.itemView.mDesc.setTextColor(mContext.resources.getColor(R.color.color_333333))
            } else if (it.status == WalletStatus.INVALID.status()) {
                //已过期
                holder.itemView.inTicket.text = "已过期"
                holder.itemView.inTicket.setTextColor(mContext.resources.getColor(R.color.color_A7A7A7))
                holder.itemView.mTitle.setTextColor(mContext.resources.getColor(R.color.color_A7A7A7))
                holder.itemView.mTime.setTextColor(mContext.resources.getColor(R.color.color_A7A7A7))
                holder.itemView.mAddress.setTextColor(mContext.resources.getColor(R.color.color_A7A7A7))
                holder.itemView.mDesc.setTextColor(mContext.resources.getColor(R.color.color_A7A7A7))
            } else {
                //待使用
                holder.itemView.inTicket.text = "待使用"
                holder.itemView.inTicket.setTextColor(mContext.resources.getColor(R.color.color_FB633E))
                holder.itemView.mTitle.setTextColor(mContext.resources.getColor(R.color.color_333333))
                holder.itemView.mTime.setTextColor(mContext.resources.getColor(R.color.color_666666))
                holder.itemView.mAddress.setTextColor(mContext.resources.getColor(R.color.color_666666))
                holder.itemView.mDesc.setTextColor(mContext.resources.getColor(R.color.color_333333))
            }

            // The lambda ignores its argument, so it refers to this row's Wallet, and that entry's
            // xid is sent as the "id" extra.
            holder.itemView.click { _ ->
                val intent = Intent(mContext, WalletDetailActivity::class.java)
                intent.putExtra("id", it.xid)
                mContext.startActivity(intent)
            }
        }
    }
}
