/*
 * Row holder for group header entries; it holds only the item view.
 */
package com.solvomex.bayareamsg.ui.myservice.wallet

import android.view.View

import androidx.recyclerview.widget.RecyclerView

internal class WalletGroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
}
