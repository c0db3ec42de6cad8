/*
 * Holds an item view for the account page's service list.
 */
package com.solvomex.bayareamsg.ui.mine

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class MineViewHolder(itemView: View):RecyclerView.ViewHolder(itemView) {
}
