/*
 * Binds each Placelist entry to an item_table_title row that shows its name. The adapter only
 * displays data and attaches no click handling to rows.
 */
package com.solvomex.bayareamsg.ui.find.gym.session

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Placelist
import kotlinx.android.synthetic.main.item_table_title.view.*

class TableTitleAdapter(
    mContext: Context,
    mData: MutableList<Placelist>
) :
    BaseRecyclerViewAdapter<Placelist>(mContext, mData) {
    lateinit var onItemClick: (Int) -> Unit
    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return TableTitleAdapterHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_table_title, parent, false))
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val placelist = mData[position]
        // The name goes into the row's mTime view, the same view id that the time and date rows
        // use.
        holder.itemView.mTime.text = placelist.name
    }

}
