/*
 * Minimal RecyclerView holder used to wrap the inflated date-item views.
 */
package com.solvomex.bayareamsg.ui.find.gym.session

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class TabViewHolder(view:View) : RecyclerView.ViewHolder(view) {
}
