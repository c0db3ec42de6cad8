/*
 * Inflates item_order_detail rows for a list of Performance items through the base adapter's
 * content hooks. Binding reads the item but sets no views, and onItemClick is not invoked here.
 */
package com.solvomex.bayareamsg.ui.find.show

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Performance

open class OrderDetailAdapter(mContext: Context, mData: List<Performance>) : BaseRecyclerViewAdapter<Performance>(mContext, mData) {

    /**
     * This is lateinit, so reading it before it is assigned throws.
     */
    lateinit var onItemClick: (Int) -> Unit

    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_order_detail, parent, false)
        return OrderDetailViewHolder(view)
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val order = mData[position]
    }

}
