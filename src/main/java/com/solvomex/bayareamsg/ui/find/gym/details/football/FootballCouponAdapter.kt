/*
 * Shows a list of coupons as rows with a title, description, validity, subtitle, background image
 * and a checkbox. The checkbox shows each coupon's isCheck flag. A tap on a row makes that coupon
 * the only selected one and then reports its position through onItemClick. Selection lives in the
 * shared UserCoupon objects, not in the views. Nothing in this class notifies the RecyclerView, so
 * the checkboxes change only when rows are bound again.
 */
package com.solvomex.bayareamsg.ui.find.gym.details.football

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.cwh.mvvm_base.base.click
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.UserCoupon
import com.solvomex.bayareamsg.utils.GlideUtils

class FootballCouponAdapter(mContext: Context,mData:MutableList<UserCoupon>):
    BaseRecyclerViewAdapter<UserCoupon>(mContext,mData)  {
    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Binding finds each view through itemView, so nothing here depends on fields of the
        // returned holder.
        return GYMDiscountAdapterViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_footballsubmit_coupon,
                parent, false
            )
        )
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = mData[position]
        mContext.let { context ->
            holder.itemView.findViewById<TextView>(R.id.mTitle).text = item.name
            holder.itemView.findViewById<TextView>(R.id.mDesc).text = item.usedesc
            holder.itemView.findViewById<TextView>(R.id.mValid).text = item.validtime
            holder.itemView.findViewById<TextView>(R.id.mSTitle).text = item.couponname
            // A null background URL is passed as an empty string, and the gray coupon image is
            // used as both the placeholder and the error image.
            GlideUtils.loadImage(context, item.couponbackpic ?: "", R.mipmap.bg_coupon_gray, R.mipmap.bg_coupon_gray,holder.itemView.findViewById<ImageView>(R.id.mIcon))


        }
        // This is set outside the context block, so every bind resets the checkbox from the data
        // and clears any state left by a reused row.
        holder.itemView.findViewById<CheckBox>(R.id.mCheckBox).isChecked = item.isCheck
        holder.itemView.click {
            // only the clicked coupon stays selected; ignored until a listener is set
            if (this::onItemClick.isInitialized) {
                // Tapping position 2 of four coupons leaves the flags as false, false, true,
                // false, whatever they were before.
                for (p in 0 until mData.size){
                    if (p==position){
                        mData[p].isCheck = true
                    }else{
                        mData[p].isCheck = false
                    }
                }
                // The callback runs after the flags are updated, so the listener already sees the
                // new selection.
                onItemClick(position)
            }
        }
    }

    lateinit var onItemClick: (pos:Int)->Unit
}
