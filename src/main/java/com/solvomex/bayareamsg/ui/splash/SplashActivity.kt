/*
 * Requests the splash advert when the activity starts. The first success or failure opens
 * AdvertActivity and closes this screen; other statuses are ignored.
 */
package com.solvomex.bayareamsg.ui.splash

import android.content.Intent
import androidx.activity.viewModels
import androidx.databinding.ViewDataBinding
import com.cwh.mvvm_base.base.Status
import com.cwh.mvvm_base.base.view.BaseActivity
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.FindBanner

/**
 * The launcher: asks for the splash advert, then opens AdvertActivity, with the first banner as
 * "content" when there is one, and closes.
 */
class SplashActivity : BaseActivity<SplashViewModel, ViewDataBinding>() {

    override val mViewModel: SplashViewModel by viewModels()

    /**
     * Ensures only the first final result opens AdvertActivity, even if the LiveData delivers
     * again.
     */
    private var started = false

    override fun getLayoutId(): Int = R.layout.activity_splash

    override fun getMViewModelVariableId(): Int = -1

    override fun initDataAndView() {
        mViewModel.splashAdvert()
    }

    override fun initViewObserver() {
        mViewModel.mSplashAdvert.observe(this, {
            when (it.status) {
                // A null or empty list gives a null banner, so AdvertActivity gets no "content"
                // extra.
                Status.SUCCESS -> startAdvert(it.data?.firstOrNull())
                Status.FAIL, Status.ERROR -> startAdvert(null)
                else -> {}
            }
        })
    }

    private fun startAdvert(banner: FindBanner?) {
        if (started) return
        started = true
        val intent = Intent(this, AdvertActivity::class.java)
        if (banner != null) intent.putExtra("content", banner)
        startActivity(intent)
        // Called right after startActivity, so the custom enter and exit animations apply to this
        // switch.
        overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)
        finish()
    }
}
