/*
 * Lists performances as session rows showing name, description, a selected marker and, for
 * unavailable sessions, their rushbuytime. Binding builds each row's look from the performance's
 * isCheck and runstatus. A tap on an available row makes it the only checked item and passes its
 * position to onItemClick. The adapter calls no refresh itself, so rows change their look only
 * when they are bound again.
 */
package com.solvomex.bayareamsg.ui.find.show

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.cwh.mvvm_base.base.click
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Performance

class SessionAdapter(mContext: Context, mData: MutableList<Performance>) :
    BaseRecyclerViewAdapter<Performance>(mContext, mData) {
    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        TabViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_session, parent, false)
        )

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val performance = mData[position]
        // A missing name or desc becomes empty text, so a recycled row never keeps the previous
        // session's strings.
        holder.itemView.findViewById<TextView>(R.id.mSesssion).text = performance.name ?: ""
        holder.itemView.findViewById<TextView>(R.id.mName).text = performance.desc ?: ""
        holder.itemView.findViewById<FrameLayout>(R.id.Selected).visibility =
            if (performance.isCheck) View.VISIBLE else View.GONE
        // Only sessions with run status 302 can be selected
        if (performance.runstatus == 302) {
            holder.itemView.isEnabled = true
            holder.itemView.findViewById<TextView>(R.id.mState).visibility = View.GONE
        } else {
            holder.itemView.isEnabled = false
            holder.itemView.findViewById<TextView>(R.id.mState).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.mState).text = performance.rushbuytime
            holder.itemView.findViewById<FrameLayout>(R.id.Selected).visibility = View.GONE
        }
        // Both branches set the typeface, so recycled rows always reset to bold or normal.
        if (performance.isCheck) {
            holder.itemView.findViewById<TextView>(R.id.mSesssion)
                .setTypeface(null, Typeface.BOLD)
        } else {
            holder.itemView.findViewById<TextView>(R.id.mSesssion)
                .setTypeface(null, Typeface.NORMAL)
        }
        holder.itemView.click {
            if (performance.runstatus == 302) {
                // The selection changes only once a callback is set; tapping position 2 of four
                // rows sets isCheck to false, false, true, false before onItemClick(2).
                if (::onItemClick.isInitialized) {
                    for (index in 0 until mData.size) {
                        mData[index].isCheck = (position == index)
                    }
                    onItemClick(position)
                }
            }
        }
    }

    lateinit var onItemClick: (Int) -> Unit
}
