/*
 * ViewHolder with no fields of its own; it only wraps the item view.
 */
package com.solvomex.bayareamsg.ui.find.gym

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class GYMDiscountAdapterViewHolder: RecyclerView.ViewHolder {
    constructor(itemView: View):super(itemView)
}
