/*
 * Holds a tab row's view; the adapter looks up its children on each bind.
 */
package com.solvomex.bayareamsg.ui.find.calendar

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class CalendarTabViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView)
