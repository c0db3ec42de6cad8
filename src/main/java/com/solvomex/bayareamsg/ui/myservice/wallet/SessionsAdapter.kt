/*
 * Shows a list of sessions in a RecyclerView, mixing group header rows and session rows based on
 * each item's isGroup flag. getItemViewType picks GROUP or NORMAL for a position,
 * onCreateContentViewHolder inflates the matching layout, and onBindContentViewHolder fills it
 * from the same mData entry. Header rows show only a status label. Session rows show an image,
 * title, time, address, violation marker and a status label whose colours follow the status.
 * Tapping a session row opens SessionsDetailActivity with the item's xid.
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
import com.solvomex.bayareamsg.model.Sessions
import com.solvomex.bayareamsg.model.SessionsStatus
import com.solvomex.bayareamsg.utils.GlideUtils
import kotlinx.android.synthetic.main.item_sessions.view.*
import kotlinx.android.synthetic.main.item_wallet_group.view.mGroupTitle

internal class SessionsAdapter(mContext: Context, mData: List<Sessions>) :
    BaseRecyclerViewAdapter<Sessions>(mContext, mData) {
    /**
     * GROUP and NORMAL are the view types returned by getItemViewType and tested in
     * onCreateContentViewHolder, so the two must stay different.
     */
    private val GROUP = 100
    private val NORMAL = 101

    override fun onCreateContentViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Any view type other than GROUP, including one the base adapter returns, gets a session
        // row holder.
        if (viewType == GROUP) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_wallet_group, parent, false)
            return SessionsGroupViewHolder(view)
        }
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_sessions, parent, false)
        return SessionsAdapterViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        // A position equal to mData.size is past the last item and would fail on mData[position],
        // so its type comes from the base adapter instead. With three items, positions 0 to 2 are
        // read from the list and position 3 is not.
        return if (position != mData.size) {
            if (mData[position].isGroup) {
                GROUP
            } else NORMAL
        } else super.getItemViewType(position)
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val sessions = mData[position]
        if (sessions.isGroup) {
            val status = sessions.status
            // Only FINISH and INVALID get their own labels; any other status value, null included,
            // shows the pending label.
            when (status) {
                SessionsStatus.FINISH.status() -> holder.itemView.mGroupTitle.text = "已完成"
                SessionsStatus.INVALID.status() -> holder.itemView.mGroupTitle.text= "已过期"
                else -> holder.itemView.mGroupTitle.text= "待使用"
            }

        } else {
            // A null image URL is passed as an empty string instead of null.
            GlideUtils.loadImage(mContext,sessions.smallimgurl?:"",imageView = holder.itemView.mIcon)
            holder.itemView.type.visibility=View.GONE
            holder.itemView.type.text=sessions.projectname?:""
            holder.itemView.mTitle.text=sessions.extname + " " + sessions.projectname
            holder.itemView.mTime.text=sessions.performancename
            holder.itemView.mAddress.text=sessions.extaddress
            // The marker is shown only when isviolate equals exactly 1; any other value hides it.
            holder.itemView.isviolate.visibility=if (sessions.isviolate==1) View.VISIBLE else View.GONE

            val status = sessions.status
            // Every branch sets all four colours, not just the label text. Rows are reused for
            // other items, so a colour set for one status would otherwise carry over to the next
            // item bound here.
            when (status) {
                // Each also block runs before its string is assigned to inTicket.text, so the
                // colours are set first.
                SessionsStatus.FINISH.status() -> holder.itemView.inTicket.text="已完成"
                    .also { holder.itemView.inTicket.setTextColor(mContext.resources.getColor(R.color.color_666666)) }.also {
                        holder.itemView.mTitle.setTextColor(mContext.resources.getColor(R.color.color_333333))
                    }.also {
                        holder.itemView.mTime.setTextColor(mContext.resources.getColor(R.color.color_666666))
                    }.also {
                        holder.itemView.mAddress.setTextColor(mContext.resources.getColor(R.color.color_666666))
                    }
                // Expired rows grey out all four texts with the same A7A7A7 colour.
                SessionsStatus.INVALID.status() -> holder.itemView.inTicket.text="已过期"
                    .also { holder.itemView.inTicket.setTextColor(mContext.resources.getColor(R.color.color_A7A7A7)) }.also {
                        holder.itemView.mTitle.setTextColor(mContext.resources.getColor(R.color.color_A7A7A7))
                    }.also {
                        holder.itemView.mTime.setTextColor(mContext.resources.getColor(R.color.color_A7A7A7))
                    }.also {
                        holder.itemView.mAddress.setTextColor(mContext.resources.getColor(R.color.color_A7A7A7))
                    }
                else -> holder.itemView.inTicket.text="待使用"
                    .also { holder.itemView.inTicket.setTextColor(mContext.resources.getColor(R.color.color_FB633E)) }.also {
                        holder.itemView.mTitle.setTextColor(mContext.resources.getColor(R.color.color_333333))
                    }.also {
                        holder.itemView.mTime.setTextColor(mContext.resources.getColor(R.color.color_666666))
                    }.also {
                        holder.itemView.mAddress.setTextColor(mContext.resources.getColor(R.color.color_666666))
                    }
            }
            // The click handler captures this bind's sessions item, so a tap opens the item
            // currently shown in the row.
            holder.itemView.click {
                val intent=Intent(mContext, SessionsDetailActivity::class.java)
                // SessionsDetailActivity reads the session under the "id" extra key.
                intent.putExtra("id",sessions.xid)
                mContext.startActivity(intent)
            }
        }
    }

}
