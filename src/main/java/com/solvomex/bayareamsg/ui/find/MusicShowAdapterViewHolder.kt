/*
 * Holder that only wraps an inflated row view and has no fields.
 */
package com.solvomex.bayareamsg.ui.find

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class MusicShowAdapterViewHolder(itemView: View):RecyclerView.ViewHolder(itemView)
