/*
 * Shows practice locations as rows with a picture and a name, and opens the location's detail page
 * in a web view when a row is tapped.
 */
package com.solvomex.bayareamsg.ui.practice

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.cwh.mvvm_base.base.click
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.api.H5Address
import com.solvomex.bayareamsg.model.Pracaddr
import com.solvomex.bayareamsg.ui.webview.WebViewActivity
import com.solvomex.bayareamsg.utils.GlideUtils

open class IngAdapter(
    mContext: Context, mData: List<Pracaddr>
) : BaseRecyclerViewAdapter<Pracaddr>(mContext, mData) {

    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        IngViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_ing, parent, false))

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val address = mData[position]

        // A null picture URL is passed as an empty string; the default background serves as both
        // the placeholder and the error image.
        GlideUtils.loadImage(mContext, address.addresspic ?: "", R.drawable.img_r_def_bg, R.drawable.img_r_def_bg, holder.itemView.findViewById(R.id.mIcon))
        holder.itemView.findViewById<TextView>(R.id.mTitle).text = address.pracname ?: ""

        holder.itemView.click {
            // The URL is POSITION_DESC plus the address id, and the page title is the same string
            // the billboard adapter uses.
            WebViewActivity.startWebActivity(H5Address.POSITION_DESC + address.id, mContext, "活动详情")
        }
    }
}
