/*
 * Builds the header shown above a video's details from an inflated layout. setData fills in the
 * publisher icon, publisher name, publish time, title and description, applies the follow state,
 * and makes the publisher row open MediaActivity with that publisher's fields. The follow button's
 * look lives in setAttention, which setData calls and which callers can call again when the follow
 * state changes. The button itself only forwards taps to the optional onAttentionClick callback. A
 * local flag tracks whether the description is collapsed to one line and is toggled by the arrow
 * icon.
 */
package com.solvomex.bayareamsg.ui.home

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.utils.TimeCovertUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Content
import com.solvomex.bayareamsg.utils.GlideUtils

@SuppressLint("NewApi")
class VideoDetailHeaderView(
    var context: Context
) {
    val rootView: View = LayoutInflater.from(context)
        .inflate(R.layout.layout_videodetail_header, null)
    private val mIvIcon: ImageView = rootView.findViewById(com.touchtv.nanshan.R.id.mIvIcon)
    private val mMedia: TextView = rootView.findViewById(R.id.mMedia)
    private val mTvTime: TextView = rootView.findViewById(com.touchtv.nanshan.R.id.mTvTime)
    private val mRlInfo: RelativeLayout = rootView.findViewById(R.id.mRlInfo)
    private val mBtnAttention: TextView = rootView.findViewById(com.touchtv.nanshan.R.id.mBtnAttention)
    lateinit var onAttentionClick: () -> Unit
    private val mTitle: TextView = rootView.findViewById(com.touchtv.nanshan.R.id.mTitle)
    private val homeAsUp: ImageView = rootView.findViewById(R.id.homeAsUp)
    private val mTvDesc: TextView = rootView.findViewById(com.touchtv.nanshan.R.id.mTvDesc)
    /**
     * Starts false to match the multi-line description set in init, so the first tap on the arrow
     * collapses the text.
     */
    private var mDescSingleLine = false

    init {
        mBtnAttention.click {
            // The listener is optional; only call it once it has been assigned
            if (::onAttentionClick.isInitialized) {
                onAttentionClick.invoke()
            }
        }
        mTvDesc.isSingleLine = false
        // Each tap flips between expanded and collapsed, and the icon changes together with the
        // flag so the arrow and the text stay in step.
        homeAsUp.click{
            if (mDescSingleLine) {
                homeAsUp.setImageResource(R.mipmap.icon_packup)
                mTvDesc.isSingleLine = false
                mDescSingleLine = false
            } else {
                mTvDesc.isSingleLine = true
                mDescSingleLine = true
                homeAsUp.setImageResource(R.mipmap.icon_unfold)
            }
        }
    }


    fun setData(data: Content) {
        GlideUtils.loadCircleImage(
            context,
            data.mediapicurl ?: "",
            com.solvomex.bayareamsg.R.drawable.pay_unclick_bg,
            com.solvomex.bayareamsg.R.drawable.pay_unclick_bg,
            mIvIcon
        )
        mMedia.text = data.media
        // pubdate is converted to milliseconds first, then formatted for display with a suffix
        // appended.
        val time = TimeCovertUtils.convertToMills(data.pubdate)
        mTvTime.text = TimeCovertUtils.getTime(time) + "发布"
        setAttention(data.isfocus)
        mTitle.text=data.title
        mTvDesc.text=data.desc
        // The lambda captures this call's data, which supplies the extras sent to MediaActivity.
        mRlInfo.click {
            val intent =Intent(context,    MediaActivity::class.java)
            intent.putExtra("media", data.media)
            intent.putExtra("mediapk", data.mediapk)
            intent.putExtra("mediaIcon", data.mediapicurl)
            intent.putExtra("isFocus", data.isfocus)
            context.startActivity(intent)
        }
    }


    fun setAttention(isFocus: Int) {
        // Zero means not followed and gets the first label in white on the filled background; any
        // other value counts as followed and gets the grey outline style.
        if (isFocus == 0) {
            mBtnAttention.text="关注"
            mBtnAttention.setTextColor(context.resources.getColor(R.color.white))
            mBtnAttention.background = context.resources.getDrawable(R.drawable.btn_attention_bg)
        }else{
            mBtnAttention.text="已关注"
            mBtnAttention.setTextColor(context.resources.getColor(R.color.color_A7A7A7))
            mBtnAttention.background = context.resources.getDrawable(R.drawable.btn_attention_bg_skeleton)
        }
    }

}
