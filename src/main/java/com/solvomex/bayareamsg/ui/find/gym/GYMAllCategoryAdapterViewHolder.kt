/*
 * Bare holder; views are looked up by id during binding.
 */
package com.solvomex.bayareamsg.ui.find.gym

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class GYMAllCategoryAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
