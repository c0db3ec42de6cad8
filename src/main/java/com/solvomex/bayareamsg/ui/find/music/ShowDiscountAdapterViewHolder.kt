package com.solvomex.bayareamsg.ui.find.music

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Holds an item view with no bound fields.
 */
class ShowDiscountAdapterViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView)
