/*
 * Renders each grouped section as its title above a nested five-column grid of its categories.
 * Every bind gives the child RecyclerView a new GridLayoutManager and a new GYMCategoryAdapter
 * built from that section's list, so a recycled row shows only the current section.
 */
package com.solvomex.bayareamsg.ui.find.gym

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.AllGYMCategory

internal class GYMAllCategoryAdapter(mContext: Context, mData: List<AllGYMCategory>) :
        BaseRecyclerViewAdapter<AllGYMCategory>(mContext, mData) {
    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            GYMAllCategoryAdapterViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_gym_allcategory, parent, false))

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        mData[position].apply {
            // A null name shows as blank text.
            holder.itemView.findViewById<TextView>(R.id.mTitle).text = name ?: ""
            holder.itemView.findViewById<RecyclerView>(R.id.childRecyclerView).apply {
                layoutManager = GridLayoutManager(mContext ,5)
                // categorys must be non-null; sections from handleData always carry a list, which
                // is copied here into a new mutable list.
                adapter = GYMCategoryAdapter(mContext, categorys!!.toMutableList(), false)
            }
        }

    }
}
