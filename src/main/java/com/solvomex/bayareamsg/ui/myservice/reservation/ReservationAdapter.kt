/*
 * Binds a list of exhibition reservations into item_reservation rows, showing picture, title,
 * attribute text, address, an optional tag and a status label. The base adapter supplies mContext
 * and mData and calls onCreateContentViewHolder and onBindContentViewHolder. Each bind picks one
 * branch on scenestatus, and that branch sets the description text and the colors of the status,
 * title, time and address views. Tapping a row opens ReservationStateActivity with that row's
 * order number and the whole reservation.
 */
package com.solvomex.bayareamsg.ui.myservice.reservation

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.utils.TimeCovertUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.ExhitionReservation
import com.solvomex.bayareamsg.model.ReservationStatus
import com.solvomex.bayareamsg.utils.GlideUtils

/**
 * Rows read mData by position at bind time, so a row shows the list content as it was at its last
 * bind.
 */
internal class ReservationAdapter(mContext: Context, mData: MutableList<ExhitionReservation>) :
    BaseRecyclerViewAdapter<ExhitionReservation>(mContext, mData) {

    /**
     * The row is inflated against parent with attachToRoot false, so the RecyclerView attaches it
     * itself while the parent's layout params still apply to the row.
     */
    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_reservation, parent, false)
        return ReservationViewHolder(inflate)
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = mData[position]
        // A null picture URL is passed as an empty string, so GlideUtils is never handed null
        // here.
        GlideUtils.loadImage(
            mContext,
            data.goodspic ?: "",
            imageView = holder.itemView.findViewById(R.id.mIcon)
        )
        holder.itemView.findViewById<TextView>(R.id.mTitle).text = data.goodsname
        holder.itemView.findViewById<TextView>(R.id.mTime).text = data.goodsattr
        holder.itemView.findViewById<TextView>(R.id.mAddress).text = data.sceneaddress
        // The tag text and its visibility are set on every bind, in both directions, because rows
        // are reused. A row that once showed a tag would otherwise keep it visible for an item
        // that has none.
        holder.itemView.findViewById<TextView>(R.id.type).text = data.tag?:""
        holder.itemView.findViewById<TextView>(R.id.type).isVisible = !data.tag.isNullOrEmpty()
        // The label text comes from ReservationStatus.getDesc, while the colors and description
        // below are chosen locally from the same status value.
        holder.itemView.findViewById<TextView>(R.id.inTicket).text = ReservationStatus.getDesc(data.scenestatus)
        // Every branch sets the description text and all four text colors, since a reused row
        // would otherwise keep the colors of the status it last showed. Finished and cancelled
        // rows keep a dark title, failed and expired rows grey out all text, and upcoming rows use
        // orange for the label and description.
        when (data.scenestatus) {
            ReservationStatus.FINISH.status() -> {
                holder.itemView.findViewById<TextView>(R.id.inTicket).setTextColor(mContext.resources.getColor(R.color.color_666666))
                holder.itemView.findViewById<TextView>(R.id.mDesc).text =  "观展扫码认证成功"
                holder.itemView.findViewById<TextView>(R.id.mDesc).setTextColor(mContext.resources.getColor(R.color.color_A7A7A7))
                holder.itemView.findViewById<TextView>(R.id.mTitle).setTextColor(mContext.resources.getColor(R.color.color_333333))
                holder.itemView.findViewById<TextView>(R.id.mTime).setTextColor(mContext.resources.getColor(R.color.color_666666))
                holder.itemView.findViewById<TextView>(R.id.mAddress).setTextColor(mContext.resources.getColor(R.color.color_666666))
            }
            // Both cancel statuses share one appearance and the same description.
            ReservationStatus.CANCEL.status(), ReservationStatus.CANCEL_WAIT.status() -> {
                holder.itemView.findViewById<TextView>(R.id.inTicket).setTextColor(mContext.resources.getColor(R.color.color_666666))
                holder.itemView.findViewById<TextView>(R.id.mDesc).text = "您已取消预约"
                holder.itemView.findViewById<TextView>(R.id.mDesc).setTextColor(mContext.resources.getColor(R.color.color_A7A7A7))
                holder.itemView.findViewById<TextView>(R.id.mDesc).setTextColor(mContext.resources.getColor(R.color.color_A7A7A7))
                holder.itemView.findViewById<TextView>(R.id.mTitle).setTextColor(mContext.resources.getColor(R.color.color_333333))
                holder.itemView.findViewById<TextView>(R.id.mTime).setTextColor(mContext.resources.getColor(R.color.color_666666))
                holder.itemView.findViewById<TextView>(R.id.mAddress).setTextColor(mContext.resources.getColor(R.color.color_666666))
            }
            ReservationStatus.WAITING_FAILED.status() -> {
                holder.itemView.findViewById<TextView>(R.id.inTicket).setTextColor(mContext.resources.getColor(R.color.color_A7A7A7))
                holder.itemView.findViewById<TextView>(R.id.mDesc).text = "等待失败"
                holder.itemView.findViewById<TextView>(R.id.mDesc).setTextColor(mContext.resources.getColor(R.color.color_A7A7A7))
                holder.itemView.findViewById<TextView>(R.id.mTitle).setTextColor(mContext.resources.getColor(R.color.color_A7A7A7))
                holder.itemView.findViewById<TextView>(R.id.mTime).setTextColor(mContext.resources.getColor(R.color.color_A7A7A7))
                holder.itemView.findViewById<TextView>(R.id.mAddress).setTextColor(mContext.resources.getColor(R.color.color_A7A7A7))
            }
            ReservationStatus.INVALID.status() -> {
                holder.itemView.findViewById<TextView>(R.id.inTicket).setTextColor(mContext.resources.getColor(R.color.color_A7A7A7))
                holder.itemView.findViewById<TextView>(R.id.mDesc).text = "观展预约时间已过"
                holder.itemView.findViewById<TextView>(R.id.mDesc).setTextColor(mContext.resources.getColor(R.color.color_A7A7A7))
                holder.itemView.findViewById<TextView>(R.id.mTitle).setTextColor(mContext.resources.getColor(R.color.color_A7A7A7))
                holder.itemView.findViewById<TextView>(R.id.mTime).setTextColor(mContext.resources.getColor(R.color.color_A7A7A7))
                holder.itemView.findViewById<TextView>(R.id.mAddress).setTextColor(mContext.resources.getColor(R.color.color_A7A7A7))
            }
            // Only this branch shows a time. countdown is multiplied by 1000 before formatting, so
            // a countdown of 90 hands 90000 to covertToHourAndMinAndS. The text is fixed when the
            // row is bound and changes only when the row is bound again.
            ReservationStatus.UNSTARTED.status() -> {
                holder.itemView.findViewById<TextView>(R.id.inTicket).setTextColor(mContext.resources.getColor(R.color.color_FB633E))
                val time = TimeCovertUtils.covertToHourAndMinAndS(data.countdown * (1000))
                holder.itemView.findViewById<TextView>(R.id.mDesc).text = "即将开始 $time"
                holder.itemView.findViewById<TextView>(R.id.mDesc).setTextColor(mContext.resources.getColor(R.color.color_FB633E))
                holder.itemView.findViewById<TextView>(R.id.mTitle).setTextColor(mContext.resources.getColor(R.color.color_333333))
                holder.itemView.findViewById<TextView>(R.id.mTime).setTextColor(mContext.resources.getColor(R.color.color_666666))
                holder.itemView.findViewById<TextView>(R.id.mAddress).setTextColor(mContext.resources.getColor(R.color.color_666666))
            }
            // Same colors as the branch above, but the description carries no time.
            ReservationStatus.WAIT.status() -> {
                holder.itemView.findViewById<TextView>(R.id.inTicket).setTextColor(mContext.resources.getColor(R.color.color_FB633E))
                holder.itemView.findViewById<TextView>(R.id.mDesc).text = "即将开始"
                holder.itemView.findViewById<TextView>(R.id.mDesc).setTextColor(mContext.resources.getColor(R.color.color_FB633E))
                holder.itemView.findViewById<TextView>(R.id.mTitle).setTextColor(mContext.resources.getColor(R.color.color_333333))
                holder.itemView.findViewById<TextView>(R.id.mTime).setTextColor(mContext.resources.getColor(R.color.color_666666))
                holder.itemView.findViewById<TextView>(R.id.mAddress).setTextColor(mContext.resources.getColor(R.color.color_666666))
            }
            else -> {
                // Any status not matched above lands here, including values outside the listed
                // constants, and the row shows the started message with an orange description.
                holder.itemView.findViewById<TextView>(R.id.inTicket).setTextColor(mContext.resources.getColor(R.color.color_4CFB633E))
                holder.itemView.findViewById<TextView>(R.id.mDesc).text = "观展开始，请尽快入场"
                holder.itemView.findViewById<TextView>(R.id.mDesc).setTextColor(mContext.resources.getColor(R.color.color_FB633E))
                holder.itemView.findViewById<TextView>(R.id.mTitle).setTextColor(mContext.resources.getColor(R.color.color_333333))
                holder.itemView.findViewById<TextView>(R.id.mTime).setTextColor(mContext.resources.getColor(R.color.color_666666))
                holder.itemView.findViewById<TextView>(R.id.mAddress).setTextColor(mContext.resources.getColor(R.color.color_666666))
            }
        }
        // The listener captures this bind's data. Each bind replaces the listener, so a reused row
        // always opens the item it was most recently bound to.
        holder.itemView.click {
            val intent = Intent(mContext, ReservationStateActivity::class.java)
            intent.putExtra("orderno", data.orderno)
            // The order number is sent twice: on its own under "orderno" and inside the full
            // reservation object under "data".
            intent.putExtra("data", data)
            mContext.startActivity(intent)
        }
    }

    /**
     * A callback slot with no default value. Reading it before something assigns it throws
     * UninitializedPropertyAccessException, and nothing in this class calls it.
     */
    public lateinit var oTimeRef: () -> Unit
}
