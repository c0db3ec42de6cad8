/*
 * Bare ViewHolder holding a row view; binders find children by id.
 */
package com.solvomex.bayareamsg.ui.find

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class BillboardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
