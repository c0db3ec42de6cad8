/*
 * Shows the result of a gym reservation. It reads an order number from the launching intent, asks
 * GYMSessionViewModel to load that reservation, and fills the time and name views when the view
 * model posts the result.
 */
package com.solvomex.bayareamsg.ui.find.gym.session

import android.content.Intent
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.view.BaseActivity
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.ExhitionReservation
import com.solvomex.bayareamsg.model.event.GoHome
import com.solvomex.bayareamsg.ui.myservice.gym.GYMCouponListActivity
import com.solvomex.bayareamsg.widget.RPToolbar
import kotlinx.android.synthetic.main.activity_gym_reservation_success.*
import org.greenrobot.eventbus.EventBus

class GYMReservationSuccessActivity : BaseActivity<GYMSessionViewModel, ViewDataBinding>() {
    override val mViewModel: GYMSessionViewModel by viewModels()

    override fun getLayoutId(): Int = R.layout.activity_gym_reservation_success

    override fun getMViewModelVariableId(): Int = -1

    override fun createLoadTipDialog() {
        mLoadingDialog = LoadingDialog(this)
    }

    override fun initDataAndView() {
        RPToolbar.newBuilder(mToolbar as Toolbar)
            .setBackImgClickListener { onBackPressed() }
            .setBackIconIsShow(true)
            .setToolBarTitle("预约成功")
        // Without an "orderno" extra nothing below runs: no request is made, no observer is
        // attached, and neither myOrder nor myTicket gets a click handler.
        intent.getStringExtra("orderno")?.let {
            mViewModel.getReservationInfo(it)
            // Attaching the observer after starting the request does not lose the result, because
            // LiveData hands a new observer its latest value. The observer is tied to this
            // activity's lifecycle.
            mViewModel.mReservationInfo.observe(this) {
                it.contentIfNotHandled?.let {
                    setInfo(it)
                }
            }
            myOrder.click {
                EventBus.getDefault().post(GoHome(2))
            }
            myTicket.click {
                startActivity(Intent(this, GYMCouponListActivity::class.java))
            }
        }
    }

    private fun setInfo(info: ExhitionReservation) {
        time.text = info.ordertime
        name.text = info.truename
    }
}
