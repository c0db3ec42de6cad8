/*
 * Sets up the toolbar and the version label, then wires each row to its web page or to the logout
 * dialog. The logout dialog is built on the first tap and reused afterwards. Confirming it clears
 * the stored login, posts LogoutEvent and closes this screen.
 */
package com.solvomex.bayareamsg.ui.mine

import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.view.BaseActivity
import com.cwh.mvvm_base.base.viewmodel.NoViewModel
import com.cwh.mvvm_base.utils.Utils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.api.H5Address
import com.solvomex.bayareamsg.model.event.LogoutEvent
import com.solvomex.bayareamsg.ui.webview.UserFeedBackActivity
import com.solvomex.bayareamsg.ui.webview.WebViewActivity
import com.solvomex.bayareamsg.utils.SPUtils
import com.solvomex.bayareamsg.widget.LogOutDialog
import com.solvomex.bayareamsg.widget.RPToolbar
import org.greenrobot.eventbus.EventBus

/**
 * Settings, opened from the mine tab when logged in: the user agreement and privacy pages,
 * feedback, the app version and logging out.
 */
class SettingActivity : BaseActivity<NoViewModel, ViewDataBinding>() {

    /**
     * Created through the base class's createViewModel on first access; this screen keeps no state
     * in it.
     */
    override val mViewModel: NoViewModel by lazy { createViewModel(this, NoViewModel::class.java) }

    private var mLogOutDialog: LogOutDialog? = null

    override fun getLayoutId(): Int = R.layout.activity_setting

    override fun getMViewModelVariableId(): Int = -1

    override fun initDataAndView() {
        RPToolbar.newBuilder(findViewById<Toolbar>(R.id.mToolbar))
            .setBackImgClickListener { onBackPressed() }
            .setBackIconIsShow(true)
            .setToolBarTitle(R.string.setting)

        // Prefixes the version name with "V", so a version name of 1.2.0 shows as "V1.2.0".
        findViewById<TextView>(R.id.mTvVersion).text = "V${Utils.getAppVersionName(this)}"

        findViewById<TextView>(R.id.mTvUserAgreement).click {
            WebViewActivity.startWebActivity(H5Address.USER, this, "用户协议")
        }
        findViewById<TextView>(R.id.mTvPrivacy).click {
            WebViewActivity.startWebActivity(H5Address.PRIVACY, this, "隐私政策")
        }
        findViewById<TextView>(R.id.mTvFeedBack).click {
            // Feedback opens in UserFeedBackActivity rather than WebViewActivity, though both take
            // the same address, context and title.
            UserFeedBackActivity.startWebActivity(H5Address.USER_FEED_BACK, this, "意见反馈")
        }
        findViewById<TextView>(R.id.mTvLogout).click {
            showLogOutDialog()
        }
    }

    private fun showLogOutDialog() {
        // Built on the first tap only. Later taps show the same instance, so the confirm handler
        // is attached once.
        if (mLogOutDialog == null) {
            mLogOutDialog = LogOutDialog(this).apply {
                onConfirmClick = {
                    // The stored login is cleared first, so every LogoutEvent subscriber already
                    // sees the logged-out state; MainActivity then restarts in its logged-out form.
                    SPUtils.exit()
                    EventBus.getDefault().post(LogoutEvent())
                    finish()
                }
            }
        }
        mLogOutDialog?.show()
    }
}
