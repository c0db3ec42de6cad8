/*
 * Binds ranked activity items into a RecyclerView list. Each row shows a picture, the topic, a
 * sign-up count built from an HTML string resource, and a rank badge. Tapping a row opens that
 * activity's detail page in WebViewActivity. The view holder is plain, so each bind looks up its
 * views by id.
 */
package com.solvomex.bayareamsg.ui.practice

import android.annotation.SuppressLint
import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.cwh.mvvm_base.base.click
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.api.H5Address
import com.solvomex.bayareamsg.model.Movable
import com.solvomex.bayareamsg.ui.webview.WebViewActivity
import com.solvomex.bayareamsg.utils.GlideUtils

open class BillboardAdapter(
    mContext: Context, mData: List<Movable>
) : BaseRecyclerViewAdapter<Movable>(mContext, mData) {

    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        BillboardViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_billboard, parent, false))

    @SuppressLint("SetTextI18n")
    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val movable = mData[position]

        // A null picture URL becomes an empty string, and the same drawable serves as placeholder
        // and error image, so such rows still show that background.
        GlideUtils.loadRoundImage(mContext, movable.actpics ?: "", R.drawable.pay_unclick_bg, R.drawable.pay_unclick_bg, imageView = holder.itemView.findViewById(R.id.mIcon))
        holder.itemView.findViewById<TextView>(R.id.mTitle).text = movable.topic ?: ""
        holder.itemView.findViewById<TextView>(R.id.mTvTime).text =
            Html.fromHtml(mContext.getString(R.string.mNum, movable.signednum.toString()))
        // The badge is 1-based: position 0 shows "1".
        holder.itemView.findViewById<TextView>(R.id.mIvTag).text = "${position + 1}"

        // Positions 0 and 1 get their own badge backgrounds, and every row from position 2 on
        // shares the third.
        when (position) {
            0 -> holder.itemView.findViewById<TextView>(R.id.mIvTag).background =
                mContext.resources.getDrawable(R.drawable.v_billboard_tag_one_bg)

            1 -> holder.itemView.findViewById<TextView>(R.id.mIvTag).background =
                mContext.resources.getDrawable(R.drawable.v_billboard_tag_two_bg)

            else -> holder.itemView.findViewById<TextView>(R.id.mIvTag).background =
                mContext.resources.getDrawable(R.drawable.v_billboard_tag_three_bg)
        }

        holder.itemView.click {
            // The detail URL is ACTIVITY_DESC with the activity id appended.
            WebViewActivity.startWebActivity(H5Address.ACTIVITY_DESC + movable.id, mContext, "活动详情")
        }
    }

}
