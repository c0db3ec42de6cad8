/*
 * Bare view holder that wraps an item view and adds no fields or behavior.
 */
package com.solvomex.bayareamsg.ui.myservice.gym

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class GYMDiscountAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
