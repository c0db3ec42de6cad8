/*
 * Binds ExhitionReservation records to item_order rows of a RecyclerView, using the list and
 * context that BaseRecyclerViewAdapter holds in mData and mContext. For each row it fills in the
 * picture, text fields, optional tag and price line. It colors the row by order status: FINISH,
 * WAIT and every other status each get their own color set. Tapping a row opens
 * OrderDetailActivity and passes both the order number and the whole record.
 */
package com.solvomex.bayareamsg.ui.myservice.order

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.utils.RegexConstants
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.ExhitionReservation
import com.solvomex.bayareamsg.model.OrderStatus
import com.solvomex.bayareamsg.utils.GlideUtils
import kotlinx.android.synthetic.main.item_order.view.*

internal class OrderAdapter(mContext: Context, mData: MutableList<ExhitionReservation>) :
    BaseRecyclerViewAdapter<ExhitionReservation>(mContext, mData) {
    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflating with the parent but without attaching lets the RecyclerView attach the row
        // itself while still getting the parent's layout params.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_order, parent, false)
        return OrderViewHolder(view)
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var ee = mData[position]
        GlideUtils.loadRoundImage(
            mContext,
            ee.goodspic ?: "",
            imageView = holder.itemView.mIcon
        )
        holder.itemView.mTitle.text = ee.goodsname
        holder.itemView.mTime.text = ee.goodsattr
        holder.itemView.mAddress.text = ee.sceneaddress
        // The tag label is hidden when the tag is null or empty, and its text is always rewritten,
        // so a recycled row never shows an earlier item's tag.
        holder.itemView.type.isVisible = !ee.tag.isNullOrEmpty()
        holder.itemView.type.text = ee.tag ?: ""
        holder.itemView.mPrice.text = RegexConstants.subZeroAndDot(ee.totalprice.toString())
        // The purchase count buynum is placed into this fixed suffix, which follows the formatted
        // price in mPrice.
        holder.itemView.mDesc.text = "元 / 共${ee.buynum}张"
        var title = holder.itemView.inTicket
        // OrderStatus.getDesc turns the numeric status into the label shown in inTicket.
        title.text = OrderStatus.getDesc(ee.status)
        // Every branch sets all six text colors, so a recycled row never keeps colors from a
        // previous status. FINISH uses 666666 for the label, time and address, and 333333 for the
        // rest.
        if (ee.status == OrderStatus.FINISH.status()) {
            holder.itemView.inTicket.setTextColor(
                mContext.resources.getColor(R.color.color_666666)
            )
            holder.itemView.mTitle.setTextColor(
                mContext.resources.getColor(R.color.color_333333)
            )
            holder.itemView.mTime.setTextColor(
                mContext.resources.getColor(R.color.color_666666)
            )
            holder.itemView.mAddress.setTextColor(
                mContext.resources.getColor(R.color.color_666666)
            )
            holder.itemView.mPrice.setTextColor(
                mContext.resources.getColor(R.color.color_333333)
            )
            holder.itemView.mDesc.setTextColor(
                mContext.resources.getColor(R.color.color_333333)
            )
        } else if (ee.status == OrderStatus.WAIT.status()) {
            // WAIT uses the same colors as FINISH except for the status label, which is FB633E.
            holder.itemView.inTicket.setTextColor(
                mContext.resources.getColor(R.color.color_FB633E)
            )
            holder.itemView.mTitle.setTextColor(
                mContext.resources.getColor(R.color.color_333333)
            )
            holder.itemView.mTime.setTextColor(
                mContext.resources.getColor(R.color.color_666666)
            )
            holder.itemView.mAddress.setTextColor(
                mContext.resources.getColor(R.color.color_666666)
            )
            holder.itemView.mPrice.setTextColor(
                mContext.resources.getColor(R.color.color_333333)
            )
            holder.itemView.mDesc.setTextColor(
                mContext.resources.getColor(R.color.color_333333)
            )
        } else {
            // Any status other than FINISH or WAIT greys all six views with A7A7A7.
            holder.itemView.inTicket.setTextColor(
                mContext.resources.getColor(R.color.color_A7A7A7)
            )
            holder.itemView.mTitle.setTextColor(
                mContext.resources.getColor(R.color.color_A7A7A7)
            )
            holder.itemView.mTime.setTextColor(
                mContext.resources.getColor(R.color.color_A7A7A7)
            )
            holder.itemView.mAddress.setTextColor(
                mContext.resources.getColor(R.color.color_A7A7A7)
            )
            holder.itemView.mPrice.setTextColor(
                mContext.resources.getColor(R.color.color_A7A7A7)
            )
            holder.itemView.mDesc.setTextColor(
                mContext.resources.getColor(R.color.color_A7A7A7)
            )
        }

        // The listener is set again on every bind and captures this bind's ee, so a tap opens the
        // record the row shows now.
        holder.itemView.click {
            mContext.startActivity(
                Intent(mContext, OrderDetailActivity::class.java)
                    .also {
                        // The keys "orderno" and "data" must match what OrderDetailActivity reads
                        // from its intent.
                        it.putExtra("orderno", ee.orderno)
                        // This putExtra overload only compiles because ExhitionReservation is
                        // Serializable or Parcelable, so the whole record travels with the intent.
                        it.putExtra("data", ee)
                    }
            )
        }

    }

}
