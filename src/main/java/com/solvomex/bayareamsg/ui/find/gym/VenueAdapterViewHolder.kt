/*
 * Declares a plain holder for venue rows; the adapter finds its child views by id.
 */
package com.solvomex.bayareamsg.ui.find.gym

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class VenueAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
