/*
 * Binds followed media entries to rows that show an icon, a name and a follow button. The button
 * passes the entry's key to onAttentionClick, which the caller must assign. Tapping the row opens
 * MediaActivity with the entry's details and a follow flag of 1.
 */
package com.solvomex.bayareamsg.ui.myservice.attention

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Media
import com.solvomex.bayareamsg.ui.home.MediaActivity
import com.solvomex.bayareamsg.utils.GlideUtils

internal class NewsMediaAdapter(mContext: Context, mData: List<Media>) :
    BaseRecyclerViewAdapter<Media>(mContext, mData) {

    /**
     * While this is unassigned, button taps do nothing, because the bind step checks isInitialized
     * first.
     */
    lateinit var onAttentionClick: (String) -> Unit

    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return NewsMediaViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_newmedia,
                parent, false
            )
        )
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemData = mData[position]
        GlideUtils.loadCircleImage(
            mContext, itemData.mediapicurl ?: "",
            imageView = holder.itemView.findViewById<ImageView>(R.id.mIcon)
        )
        holder.itemView.findViewById<TextView>(R.id.mTitle).text = itemData.media
        holder.itemView.findViewById<TextView>(R.id.mBtnAttention).click {
            if (::onAttentionClick.isInitialized) {
                onAttentionClick.invoke(itemData.mediapk)
            }
        }

        holder.itemView.click {
            mContext.startActivity(
                Intent(
                    mContext,
                    MediaActivity::class.java
                ).putExtra("media", itemData.media)
                    .putExtra("mediapk", itemData.mediapk)
                    .putExtra("mediaIcon", itemData.mediapicurl)
                    .putExtra("isFocus", 1)
            )
        }
    }
}
