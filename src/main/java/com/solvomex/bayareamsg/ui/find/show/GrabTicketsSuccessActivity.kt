/*
 * Screen shown after a ticket grab succeeds, reading "orderno" and "memo" from the launching
 * intent. When an order number is present, it requests the order info from the view model and
 * wires two buttons that open the wallet or the order detail screen with that number. Order info
 * comes back through mOrderInfoEvent and fills the order number and time fields. Without an order
 * number, no request is made and the buttons have no click handlers.
 */
package com.solvomex.bayareamsg.ui.find.show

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

class GrabTicketsSuccessActivity : BaseActivity<ShowDetailsViewModel, ViewDataBinding>() {
    override fun getMViewModelVariableId(): Int = -1

    override fun getLayoutId(): Int = R.layout.activity_grabtickets_success

    override val mViewModel: ShowDetailsViewModel by viewModels()


    /**
     * The base activity uses this dialog as its loading indicator.
     */
    override fun createLoadTipDialog() {
        mLoadingDialog = LoadingDialog(this)
    }

    override fun initDataAndView() {
        RPToolbar.newBuilder(findViewById<View>(R.id.mToolbar) as Toolbar)
                .setBackImgClickListener { onBackPressed() }
                .setBackIconIsShow(true)
                .setToolBarTitle("抢票成功")
        var orderNo = intent.getStringExtra("orderno")
        findViewById<TextView>(R.id.tip).text = intent.getStringExtra("memo")
        // Both the request and the button handlers depend on the order number, so they are set up
        // only inside this block.
        orderNo?.let { no ->
            mViewModel.getOrderInfo(no)
            findViewById<TextView>(R.id.myTicket).click {
                startActivity(Intent(this, WalletActivity::class.java).apply { putExtra("orderno",no) })
                // The success screen closes after navigating, so pressing back from the next
                // screen does not return here.
                finish()
            }
            findViewById<TextView>(R.id.myOrder).click {
                startActivity(Intent(this, OrderDetailActivity::class.java).apply { putExtra("orderno",no) })
                finish()
            }
        }
        mViewModel.mOrderInfoEvent.observe(this, Observer {
            // The view is filled only when contentIfNotHandled returns a non-null value.
            it.contentIfNotHandled?.let {
                setInfo(it)
            }
        })
    }

    private fun setInfo(exhition: ExhitionReservation) {
        findViewById<TextView>(R.id.orderNo).text = exhition.orderno
        findViewById<TextView>(R.id.time).text = exhition.ordertime
    }
}
