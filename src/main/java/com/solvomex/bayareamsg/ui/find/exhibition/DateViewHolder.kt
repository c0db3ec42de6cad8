/*
 * Holds date cells only; the adapter reaches its views through itemView.
 */
package com.solvomex.bayareamsg.ui.find.exhibition

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class DateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


}
