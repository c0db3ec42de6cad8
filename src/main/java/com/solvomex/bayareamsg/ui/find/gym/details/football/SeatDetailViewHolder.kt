/*
 * Empty RecyclerView ViewHolder subclass that keeps the item view and declares no members.
 */
package com.solvomex.bayareamsg.ui.find.gym.details.football

import android.view.View

import androidx.recyclerview.widget.RecyclerView

internal class SeatDetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
