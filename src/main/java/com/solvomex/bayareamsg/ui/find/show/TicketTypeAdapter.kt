/*
 * Binds a mutable list of TicketType entries to item_ticket_type rows. Each row shows the ticket
 * name, preferential note, stock text, cash price and a struck-through unit price. Sold-out
 * entries are greyed and disabled, and the checked entry gets bold text and the Selected overlay.
 * A click marks only the clicked entry as checked and then hands it to onItemClick, which must be
 * assigned first or clicks do nothing.
 */
package com.solvomex.bayareamsg.ui.find.show

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.cwh.mvvm_base.base.click
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.TicketType

open class TicketTypeAdapter(mContext: Context, mData: MutableList<TicketType>) :
    BaseRecyclerViewAdapter<TicketType>(mContext, mData) {

    override fun onCreateContentViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_ticket_type, parent, false)
        return TicketTypeViewHolder(view)
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val type = mData[position]
        holder.itemView.findViewById<TextView>(R.id.mType).text = type.ticketname ?: ""
        holder.itemView.findViewById<TextView>(R.id.subsidy).text = type.preferential ?: ""
        holder.itemView.findViewById<TextView>(R.id.mNum).text = type.stockdesc
        // Comparing the string form treats both "0.0" and "0" as zero. For example, a cashprice of
        // 12.5 shows "12.5元", while 0.0 shows "0.00元".
        if (type.cashprice.toString() != "0.0" && type.cashprice.toString() != "0") {
            holder.itemView.findViewById<TextView>(R.id.price).text = "${type.cashprice}元"
        } else {
            holder.itemView.findViewById<TextView>(R.id.price).text = "0.00元"
        }
        // The unit price is hidden only when it is exactly 0.0. Otherwise it is shown next to the
        // cash price.
        holder.itemView.findViewById<TextView>(R.id.originalPrice).visibility =
            if (type.unitprice != 0.0) View.VISIBLE else View.GONE
        holder.itemView.findViewById<TextView>(R.id.originalPrice).text = "${type.unitprice}元"
        // Assigning flags leaves strike-through as the only paint flag and replaces any flags set
        // before.
        holder.itemView.findViewById<TextView>(R.id.originalPrice).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG

        // An entry counts as sold out when no stock is left. For example, totalnum 10 with
        // salednum 10 gives 0. Both branches set the same colours and visibilities, so a recycled
        // holder never keeps another entry's sold-out look.
        if((type.totalnum - type.salednum) <= 0){
            holder.itemView.findViewById<TextView>(R.id.mType).setTextColor(mContext.resources.getColor(
                R.color.color_D8D8D8
            ))
            holder.itemView.findViewById<TextView>(R.id.subsidy).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.mNum).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.isOver).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.price).setTextColor(mContext.resources.getColor(
                R.color.color_D8D8D8
            ))
            holder.itemView.findViewById<TextView>(R.id.originalPrice).setTextColor(mContext.resources.getColor(
                R.color.color_D8D8D8
            ))
            holder.itemView.isEnabled = false
        }else{
            holder.itemView.findViewById<TextView>(R.id.mType).setTextColor(mContext.resources.getColor(
                R.color.color_333333
            ))
            holder.itemView.findViewById<TextView>(R.id.subsidy).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.mNum).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.isOver).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.price).setTextColor(mContext.resources.getColor(
                R.color.color_333333
            ))
            holder.itemView.isEnabled = true
            holder.itemView.findViewById<TextView>(R.id.originalPrice).setTextColor(mContext.resources.getColor(
                R.color.color_A7A7A7
            ))
        }

        // This runs after the stock branch and overrides the subsidy visibility it set. A sold-out
        // entry with a non-empty preferential therefore still shows it.
        holder.itemView.findViewById<TextView>(R.id.subsidy).visibility =
            if (type.preferential.isNullOrEmpty()) View.GONE else View.VISIBLE
        // Both typefaces are set in each branch, so a recycled row does not stay bold.
        if (type.isCheck) {
            holder.itemView.findViewById<TextView>(R.id.mType).setTypeface(null, Typeface.BOLD)
            holder.itemView.findViewById<TextView>(R.id.price).setTypeface(null, Typeface.BOLD)
        }else{
            holder.itemView.findViewById<TextView>(R.id.mType).setTypeface(null, Typeface.NORMAL)
            holder.itemView.findViewById<TextView>(R.id.price).setTypeface(null, Typeface.NORMAL)
        }
        holder.itemView.findViewById<FrameLayout>(R.id.Selected).visibility =
            if (type.isCheck) View.VISIBLE else View.GONE
        // The handler captures the position from bind time. Checked flags are rewritten for the
        // whole list, so only the clicked index stays true.
        holder.itemView.click {
            if (::onItemClick.isInitialized) {
                for (i in mData.indices) {
                    mData[i].isCheck = i == position
                }
                onItemClick(position, type)
            }
        }
    }

    /**
     * This callback is left unset until the caller assigns it. Clicks check isInitialized first,
     * so reading it before assignment never throws here.
     */
    lateinit var onItemClick: (position: Int, type: TicketType) -> Unit
}
