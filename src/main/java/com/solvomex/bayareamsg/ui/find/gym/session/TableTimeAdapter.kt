/*
 * Binds Timelist entries to item_table_time rows, showing each entry's starttime, or an empty
 * string when it is null. Rows are display-only and get no click handling here.
 */
package com.solvomex.bayareamsg.ui.find.gym.session

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Timelist
import kotlinx.android.synthetic.main.item_table_time.view.*

class TableTimeAdapter(
    mContext: Context,
    mData: MutableList<Timelist>
) :
    BaseRecyclerViewAdapter<Timelist>(mContext, mData) {
    lateinit var onItemClick: (Int) -> Unit
    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return TableTimeAdapterHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_table_time, parent, false))
    }

    // Views are reached through the synthetic mTime id on itemView, so the holder needs no view
    // fields.
    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val time = mData[position]
        holder.itemView.mTime.text = time.starttime ?: ""
    }

}
