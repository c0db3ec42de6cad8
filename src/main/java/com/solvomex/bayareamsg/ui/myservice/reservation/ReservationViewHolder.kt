/*
 * A RecyclerView row holder with one mutable, nullable Disposable slot for a subscription tied to
 * the row.
 */
package com.solvomex.bayareamsg.ui.myservice.reservation

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.disposables.Disposable

class ReservationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var disposable: Disposable? = null
}
