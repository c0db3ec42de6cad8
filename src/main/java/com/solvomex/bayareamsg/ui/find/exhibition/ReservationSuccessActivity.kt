/*
 * Confirms a reservation after booking. It reads "orderno" from the launching Intent, asks the
 * view model to load that reservation, and fills the time, name and phone fields from the observed
 * result. One button posts GoHome(2) on EventBus. The other opens ReservationStateActivity with
 * the same order number and closes this screen. Without an order number, no data is loaded and
 * neither button gets a handler, so only the toolbar back action works.
 */
package com.solvomex.bayareamsg.ui.find.exhibition

import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer

import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.view.BaseActivity
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.ExhitionReservation
import com.solvomex.bayareamsg.model.event.GoHome
import com.solvomex.bayareamsg.ui.myservice.reservation.ReservationStateActivity
import com.solvomex.bayareamsg.widget.RPToolbar

import org.greenrobot.eventbus.EventBus

class ReservationSuccessActivity :
    BaseActivity<ExhibitionDetailsViewModel, ViewDataBinding>() {
    override fun getLayoutId(): Int = R.layout.activity_reservation_success
    override fun getMViewModelVariableId(): Int = -1
    override val mViewModel: ExhibitionDetailsViewModel by viewModels()

    override fun createLoadTipDialog() {
        mLoadingDialog = LoadingDialog(this)
    }

    override fun initDataAndView() {
        RPToolbar.newBuilder(findViewById<View>(R.id.mToolbar) as Toolbar)
            .setBackImgClickListener { onBackPressed() }
            .setBackIconIsShow(true).setToolBarTitle("预约成功")
        // A missing extra skips the load, the observer and both button handlers.
        val orderno = intent.getStringExtra("orderno")
        if (orderno != null) {
            mViewModel.getReservationInfo(orderno)
            mViewModel.mReservationInfo.observe(this, Observer {
                // Only a non-null contentIfNotHandled fills the views, so otherwise the fields
                // keep their layout text.
                val contentIfNotHandled = it.contentIfNotHandled
                if (contentIfNotHandled != null) {
                    setInfo(contentIfNotHandled)
                }

            })
            findViewById<TextView>(R.id.myOrder).click {
                // This activity stays open after posting; handling the event is left to
                // subscribers.
                EventBus.getDefault().post(GoHome(2))
            }
            findViewById<TextView>(R.id.myTicket).click {
                startActivity(Intent(this, ReservationStateActivity::class.java).apply {
                    putExtra("orderno", orderno)
                })
                // Finishing after starting the state screen keeps this confirmation out of the
                // back stack.
                finish()
            }
        }
    }

    /**
     * Copies three reservation fields into their TextViews as they are.
     */
    private fun setInfo(it: ExhitionReservation) {
        findViewById<TextView>(R.id.time).text = it.ordertime
        findViewById<TextView>(R.id.name).text = it.truename
        findViewById<TextView>(R.id.phoneNum).text = it.mobile
    }

}
