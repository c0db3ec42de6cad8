/*
 * Shows each ActivePostion as one row of item_activeposition, with a rounded image, the title from
 * pracname and a count text built from activitytotalnum. Each row has two tap targets. The
 * attention button passes the item's id to a callback that the owner sets. A tap anywhere else on
 * the row opens a WebViewActivity page for that item.
 */
package com.solvomex.bayareamsg.ui.myservice.attention

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.api.H5Address
import com.solvomex.bayareamsg.model.ActivePostion
import com.solvomex.bayareamsg.ui.webview.WebViewActivity
import com.solvomex.bayareamsg.utils.GlideUtils

class ActivePositionAdapter(mContext: Context, mData: MutableList<ActivePostion>) : BaseRecyclerViewAdapter<ActivePostion>(mContext,mData) {

    /**
     * Set by the owning screen after the adapter is built. The click handler checks isInitialized
     * first, so a tap before it is set does nothing and does not throw.
     */
    lateinit var onAttentionClick:(String)->Unit

    override fun onCreateContentViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.item_activeposition, parent, false)
        return ActivePositionViewHolder(v)
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val postion = mData[position]
        // A null addresspic is passed on as an empty string, so the image loader never gets null.
        GlideUtils.loadRoundImage(mContext,postion.addresspic?:"",imageView = holder.itemView.findViewById<ImageView>(R.id.mIcon))
        holder.itemView.findViewById<TextView>(R.id.mTitle).text = postion.pracname
        holder.itemView.findViewById<TextView>(R.id.mTvDesc).text = "共发布${postion.activitytotalnum}场活动"
        holder.itemView.findViewById<TextView>(R.id.mBtnAttention).click {
            if (::onAttentionClick.isInitialized){
                onAttentionClick.invoke(postion.id)
            }
        }
        // The page address is H5Address.POSITION_DESC with the item id appended directly, with no
        // separator added here.
        holder.itemView.click {
            WebViewActivity.startWebActivity(H5Address.POSITION_DESC+postion.id,mContext,"活动详情",false,false,0,0)
        }
    }

}
