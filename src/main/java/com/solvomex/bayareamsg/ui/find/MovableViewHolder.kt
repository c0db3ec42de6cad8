package com.solvomex.bayareamsg.ui.find

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * 移动
 */
internal class MovableViewHolder(itemView: View) :RecyclerView.ViewHolder(itemView){
}
