/*
 * Wraps the given item view and adds no fields or behavior.
 */
package com.solvomex.bayareamsg.ui.myservice.wallet

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SessionsGroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
