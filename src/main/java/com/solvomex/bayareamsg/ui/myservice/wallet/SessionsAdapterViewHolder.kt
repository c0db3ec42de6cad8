/*
 * Holds the inflated session row view for SessionsAdapter and adds no state.
 */
package com.solvomex.bayareamsg.ui.myservice.wallet

import android.view.View

import androidx.recyclerview.widget.RecyclerView

internal class SessionsAdapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
}
