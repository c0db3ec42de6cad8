/*
 * Wraps an inflated ticket-type row view for the adapter in this package.
 */
package com.solvomex.bayareamsg.ui.find.show

import android.view.View

import androidx.recyclerview.widget.RecyclerView

internal class TicketTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
