/*
 * An empty RecyclerView view holder that only wraps the given item view.
 */
package com.solvomex.bayareamsg.ui.find.gym.details.football

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class TableTitleAdapterHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {


}
