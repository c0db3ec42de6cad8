/*
 * Shows the real name and ID card number of the current user. initDataAndView sets up the toolbar
 * with a back button that calls onBackPressed, starts a user-info load in UserInfoViewModel, and
 * then observes mUserInfoEvent to fill the two text views.
 */
package com.solvomex.bayareamsg.ui.account

import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import com.cwh.mvvm_base.base.Event
import com.cwh.mvvm_base.base.view.BaseActivity
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.UserInfo
import com.solvomex.bayareamsg.widget.RPToolbar

class CertifiedActivity : BaseActivity<UserInfoViewModel, ViewDataBinding>() {

    override fun getLayoutId(): Int = R.layout.activity_certified

    override fun getMViewModelVariableId(): Int = -1

    override fun initDataAndView() {
        RPToolbar.newBuilder(findViewById<Toolbar>(R.id.mToolbar))
            .setBackImgClickListener {
                onBackPressed()
            }.setBackIconIsShow(true)
            .setToolBarTitle(R.string.verified)
        // The load starts before the observer is attached; a value set meanwhile still reaches the
        // observer once it becomes active.
        mViewModel.getUserInfo()
        mViewModel.mUserInfoEvent.observe(this, Observer<Event<UserInfo>> {
            // The views are only filled when getContentIfNotHandled returns content.
            it.getContentIfNotHandled()?.also { userInfo ->
                findViewById<TextView>(R.id.name).text = userInfo.truename
                findViewById<TextView>(R.id.mIdCardNum).text=userInfo.idcardnum
            }
        })
    }

    override val mViewModel: UserInfoViewModel by viewModels()

}
