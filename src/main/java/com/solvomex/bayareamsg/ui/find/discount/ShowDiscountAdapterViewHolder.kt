/*
 * Plain holder that only keeps the inflated discount row view.
 */
package com.solvomex.bayareamsg.ui.find.discount

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class ShowDiscountAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
