/*
 * Shows the success screen after a football pitch booking is paid. The order number comes from the
 * "orderno" extra and is used to ask the view model for order info. When the order-info event
 * arrives, the order number, time and amount are filled in. The screen has two ways out: one to
 * the wallet and one to the order detail. Each passes the order number on and finishes this
 * activity, so going back does not return here.
 */
package com.solvomex.bayareamsg.ui.find.gym.details.football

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
import com.solvomex.bayareamsg.ui.myservice.order.OrderDetailActivity
import com.solvomex.bayareamsg.ui.myservice.wallet.WalletActivity
import com.solvomex.bayareamsg.widget.RPToolbar

class FootballPaySuccessActivity:BaseActivity<FootBallSubmitViewModel,ViewDataBinding>()  {
    override val mViewModel: FootBallSubmitViewModel by viewModels()

    override fun getLayoutId(): Int {
        return R.layout.activity_football_pay_success
    }

    override fun getMViewModelVariableId(): Int {
        return -1
    }

    override fun createLoadTipDialog() {
        mLoadingDialog = LoadingDialog(this)
    }

    override fun initDataAndView() {
        val mToolbar = findViewById<View>(R.id.mToolbar) as Toolbar
        RPToolbar.newBuilder(mToolbar).setBackImgClickListener {
            onBackPressed()
        }.setBackIconIsShow(true).setToolBarTitle("支付成功")
        // If the extra is missing, no order info is fetched and the ticket button is left without
        // a listener.
        val orderNo = intent.getStringExtra("orderno")
        findViewById<TextView>(R.id.state).text = "订场成功!"
        orderNo?.let {
            mViewModel.getOrderInfo(it)
            findViewById<TextView>(R.id.myTicket).click {
                startActivity(Intent(this,WalletActivity::class.java).apply {
                    putExtra("orderno",orderNo)
                })
                finish()
            }
        }
        // setInfo runs only when contentIfNotHandled gives a non-null value, so an event applies
        // at most once through this path.
        mViewModel.mOrderInfoEvent.observe(this, Observer {
            it.contentIfNotHandled?.apply {
                setInfo(this)
            }
        })
        // This button is wired even without an order number, and in that case it passes a null
        // "orderno" extra.
        findViewById<TextView>(R.id.myOrder).click {
            startActivity(Intent(this,OrderDetailActivity::class.java).apply {
                putExtra("orderno",orderNo)
            })
            finish()
        }
    }

    private fun setInfo(it:ExhitionReservation){
        findViewById<TextView>(R.id.orderNo).text = it.orderno
        findViewById<TextView>(R.id.time).text = it.ordertime
        // A totalprice of 120 is shown as "120元".
        findViewById<TextView>(R.id.amount).text = "${it.totalprice}元"
    }
}
