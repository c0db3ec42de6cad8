/*
 * Binds a list of comments into rows showing the commenter's circular avatar, nickname, text and
 * time, using views inflated from item_content_comment and reached through synthetic view
 * properties.
 */
package com.solvomex.bayareamsg.ui.home

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Comment
import com.solvomex.bayareamsg.utils.GlideUtils
import kotlinx.android.synthetic.main.item_content_comment.view.*

open class ContentCommentAdapter(mContext: Context, mData: List<Comment>) :
    BaseRecyclerViewAdapter<Comment>(mContext, mData) {

    // These callbacks are lateinit and are not invoked in this class, so any code that reads them
    // must assign them first or it throws.
    lateinit var onItemClick: (Int) -> Unit
    lateinit var onItemQRCodeClick: (Int) -> Unit
    lateinit var onCancelClick: (Int) -> Unit

    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_content_comment, parent, false)
        return ContentCommentAdapterViewHolder(view)
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val content = mData[position]
        val itemView = holder.itemView

        // A null avatar URL becomes an empty string, and img_head serves as both placeholder and
        // error image.
        GlideUtils.loadCircleImage(
            mContext,
            content.headpic ?: "",
            R.mipmap.img_head,
            R.mipmap.img_head,
            itemView.mIvIcon
        )

        itemView.mTitle.text = content.nickname

        itemView.mContent.text = content.content

        itemView.mTime.text = content.addtime

    }
}
