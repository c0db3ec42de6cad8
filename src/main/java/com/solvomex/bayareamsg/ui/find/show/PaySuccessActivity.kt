/*
 * Shows a payment-success screen with a toolbar whose back icon triggers onBackPressed. When the
 * launching intent carries an "orderno" extra, it asks ShowDetailsViewModel for that order and
 * fills the order number, time and amount once mOrderInfoEvent delivers it. The ticket button
 * opens OrderDetailActivity for the same order, and the order button posts GoHome(2) on the
 * default EventBus.
 */
package com.solvomex.bayareamsg.ui.find.show

import android.content.Intent
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.activity.viewModels
import androidx.lifecycle.Observer

import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.view.BaseActivity
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.ExhitionReservation
import com.solvomex.bayareamsg.model.event.GoHome
import com.solvomex.bayareamsg.ui.myservice.order.OrderDetailActivity
import com.solvomex.bayareamsg.widget.RPToolbar

import org.greenrobot.eventbus.EventBus

class PaySuccessActivity : BaseActivity<ShowDetailsViewModel, ViewDataBinding>() {
    override val mViewModel: ShowDetailsViewModel by viewModels()
    override fun createLoadTipDialog() {
        mLoadingDialog = LoadingDialog(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_pay_success
    }

    override fun getMViewModelVariableId(): Int {
        return -1
    }

    override fun initDataAndView() {
        val toolbar: Toolbar = findViewById(R.id.mToolbar)
        RPToolbar
            .newBuilder(toolbar)
            .setBackImgClickListener {
                this.onBackPressed()
            }
            .setBackIconIsShow(true)
            .setToolBarTitle("支付成功")
        val orderId = intent.getStringExtra("orderno")
        // Without the extra, no order is requested and the ticket button gets no click handler.
        if (orderId!=null) {
            mViewModel.getOrderInfo(orderId)
            val myTicket: TextView = findViewById(R.id.myTicket)
            myTicket.click {
                startActivity(Intent(this,OrderDetailActivity::class.java).apply {
                    putExtra("orderno",orderId)
                })
                // Finishing here means going back from the detail screen skips this success
                // screen.
                finish()
            }
        }
        // setInfo runs only when contentIfNotHandled returns non-null, so a null leaves the fields
        // unchanged.
        mViewModel.mOrderInfoEvent.observe(this, Observer {
            it.contentIfNotHandled?.run {
                setInfo(this)
            }
        })
        val myOrder: TextView = findViewById(R.id.myOrder)
        myOrder.click {
            // This activity does not finish itself here.
            EventBus.getDefault().post(GoHome(2))
        }
    }

    private fun setInfo(it: ExhitionReservation) {
        val orderNo: TextView = findViewById(R.id.orderNo)
        orderNo.text = it.orderno
        val time: TextView = findViewById(R.id.time)
        time.text = it.ordertime
        val amount: TextView = findViewById(R.id.amount)
        // A totalprice of 99.5 is shown as "99.5元".
        amount.text = "${it.totalprice}元"
    }
}
