/*
 * Binds each UserCoupon into a row inflated from item_gym_coupon, writing its text fields and then
 * restyling the row according to the coupon's status code. Status 100 shows an active card with
 * its background picture. Statuses 150 and 180 force the gray background and a gray button, and
 * 200 dims the whole card. Tapping the row hands the coupon to HandlerContentType, while tapping
 * the button opens GYMActivity.
 */
package com.solvomex.bayareamsg.ui.myservice.gym

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.UserCoupon
import com.solvomex.bayareamsg.ui.find.gym.GYMActivity
import com.solvomex.bayareamsg.utils.GlideUtils
import com.solvomex.bayareamsg.utils.HandlerContentType

class GYMCouponAdapter(mContext: Context, mData: MutableList<UserCoupon>) :
    BaseRecyclerViewAdapter<UserCoupon>(mContext, mData) {
    lateinit var onCancelClick: ((Int) -> Unit)
    lateinit var onItemQRCodeClick: ((Int) -> Unit)
    lateinit var onItemClick: ((Int) -> Unit)
    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself when it
        // lays it out.
        var v = LayoutInflater.from(parent.context).inflate(R.layout.item_gym_coupon, parent, false)
        return GYMDiscountAdapterViewHolder(v)
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Reads the coupon by adapter position from the list handed to the base adapter, so the
        // position must be within that list's bounds.
        val data = mData[position]
        val item = holder.itemView
        item.findViewById<TextView>(R.id.mTitle).text = data.name
        item.findViewById<TextView>(R.id.mDesc).text = data.usedesc

        item.findViewById<TextView>(R.id.mValid).text = "有效期至：" + data.validtime

        // Only an isviolate value of exactly 1 shows the overlay frame; 0 or any other value hides
        // it.
        item.findViewById<FrameLayout>(R.id.isviolate).visibility =
            if (data.isviolate == 1) View.VISIBLE else View.GONE
        item.findViewById<TextView>(R.id.mSTitle).text = data.couponname

        // A null background address, or any address of a cancelled or expired coupon, is passed as
        // an empty string. The gray coupon image is used both as the placeholder and as the error image.
        GlideUtils.loadImage(mContext, if (data.status == 150 || data.status == 180) "" else data.couponbackpic ?: "", R.mipmap.bg_coupon_gray, R.mipmap.bg_coupon_gray, item.findViewById(R.id.mIcon))
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, which
        // would fail the whole bind. Statuses 150 and 180 later overwrite this color with gray, so
        // it only shows for 100, 200 and unlisted codes.
        item.findViewById<TextView>(R.id.mBtn).setTextColor(Color.parseColor(data.couponcolor))
        // The corner state badge is hidden only for status 100; every other code shows it, with
        // the badge image chosen in the branches below.
        item.findViewById<ImageView>(R.id.state).visibility = if (data.status == 100) View.GONE else View.VISIBLE

        when (data.status) {
            100 -> {//可用
                item.findViewById<TextView>(R.id.mBtn).text = "立即使用"
                item.findViewById<TextView>(R.id.mTitle).setTextColor(mContext.resources.getColor(R.color.color_333333))
                item.findViewById<TextView>(R.id.mValid).setTextColor(mContext.resources.getColor(R.color.color_F56B2E))
                // Alpha is set in each branch because rows are recycled: a row last bound as used
                // (0.7) would otherwise stay dimmed when reused for an active coupon.
                item.findViewById<CardView>(R.id.card).alpha = 1f
            }
            // This branch sets the background and the button color to the gray versions; no
            // picture is loaded for it.
            150 -> {//已取消
                item.findViewById<TextView>(R.id.mBtn).text = "已取消"
                item.findViewById<TextView>(R.id.mTitle).setTextColor(mContext.resources.getColor(R.color.color_A7A7A7))
                item.findViewById<TextView>(R.id.mValid).setTextColor(mContext.resources.getColor(R.color.color_A7A7A7))
                item.findViewById<ImageView>(R.id.state).setImageResource(R.mipmap.icon_cancel)
                item.findViewById<CardView>(R.id.card).alpha = 1f
                item.findViewById<ImageView>(R.id.mIcon).setImageResource(R.mipmap.bg_coupon_gray)
                item.findViewById<TextView>(R.id.mBtn).setTextColor(mContext.resources.getColor(R.color.color_D8D8D8))
            }

            180 -> {//已过期
                item.findViewById<TextView>(R.id.mBtn).text = "已过期"
                item.findViewById<TextView>(R.id.mTitle).setTextColor(mContext.resources.getColor(R.color.color_A7A7A7))
                item.findViewById<TextView>(R.id.mValid).setTextColor(mContext.resources.getColor(R.color.color_A7A7A7))
                item.findViewById<ImageView>(R.id.state).setImageResource(R.mipmap.icon_past)
                item.findViewById<CardView>(R.id.card).alpha = 1f
                item.findViewById<ImageView>(R.id.mIcon).setImageResource(R.mipmap.bg_coupon_gray)
                item.findViewById<TextView>(R.id.mBtn).setTextColor(mContext.resources.getColor(R.color.color_D8D8D8))

            }
            200 -> {//已使用
                item.findViewById<TextView>(R.id.mBtn).text = "已使用"
                item.findViewById<TextView>(R.id.mTitle).setTextColor(mContext.resources.getColor(R.color.color_A7A7A7))
                item.findViewById<TextView>(R.id.mValid).setTextColor(mContext.resources.getColor(R.color.color_A7A7A7))
                item.findViewById<ImageView>(R.id.state).setImageResource(R.mipmap.icon_used)
                // Unlike 150 and 180, this branch keeps the loaded background and button color and
                // dims the card instead.
                item.findViewById<CardView>(R.id.card).alpha = 0.7f
            }
        }
        // The listener is re-registered on every bind, so a recycled row opens the coupon it
        // currently shows rather than an earlier one.
        item.click {
            HandlerContentType.startActivity(mContext, data)
        }

        // A click on the button is handled by the button's own listener, so it does not also
        // trigger the row click. It opens GYMActivity with no extras, whatever the coupon's
        // status.
        item.findViewById<TextView>(R.id.mBtn).click {
            val intent = Intent(mContext, GYMActivity::class.java)
            mContext.startActivity(intent)
        }


    }

}
