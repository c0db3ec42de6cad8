/*
 * A plain holder; the adapter reaches its views through itemView.
 */
package com.solvomex.bayareamsg.ui.myservice.course

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class CourseListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
