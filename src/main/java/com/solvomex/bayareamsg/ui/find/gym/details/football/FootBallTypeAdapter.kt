/*
 * Shows GYMType entries as booking rows, each with a name, refund label, stock count, price and a
 * booking button. Each row is inflated from item_football_type into a
 * FootBallTypeAdapterViewHolder and filled from mData. Button taps go to onItemClick, which the
 * owner must assign before taps have any effect.
 */
package com.solvomex.bayareamsg.ui.find.gym.details.football

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.cwh.mvvm_base.base.click
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.GYMType
import kotlinx.android.synthetic.main.item_football_type.view.*

class FootBallTypeAdapter(mContext: Context, mData: MutableList<GYMType>) :
    BaseRecyclerViewAdapter<GYMType>(mContext, mData) {

    // Receives the tapped position and the whole mData list; taps are ignored while it is still
    // unassigned.
    lateinit var onItemClick: ((position: Int, data: MutableList<GYMType>) -> Unit)

    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return FootBallTypeAdapterViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_football_type, parent, false)
        )
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = mData[position]
        // Hides the divider on the first row only.
        holder?.itemView?.line?.isVisible = position != 0
        holder?.itemView?.mTitle?.text = bean.name

        // Any iscanrefund other than 2, including 0, gets the refundable label.
        if (bean.iscanrefund == 2) {
            holder?.itemView?.isSeat?.text = "不可退"
        } else {
            holder?.itemView?.isSeat?.text = "可退"
        }

        holder?.itemView?.mNum?.text = bean.stocknum.toString()
        holder?.itemView?.mNum?.setTextColor(mContext.resources.getColor(R.color.color_FB633E))
        // Alpha, text and enabled state are set on every bind, so a recycled holder never keeps
        // another row's values.
        holder?.itemView?.mBtnSubmit?.alpha=1.0f

        if(bean.iscoupon==1){
            holder?.itemView?.mBtnSubmit?.text = "用劵预订"
        }else{
            holder?.itemView?.mBtnSubmit?.text = "预订"
        }
        holder?.itemView?.mBtnSubmit?.isEnabled=true

        holder?.itemView?.misCoupon?.isVisible=bean.iscoupon==1
        holder?.itemView?.mMoney?.text=bean.maxunitprice.toString()

        holder?.itemView?.mBtnSubmit?.click {
            if (::onItemClick.isInitialized) {
                onItemClick.invoke(position, mData)
            }
        }
    }
}
