/*
 * Drives the profile tab: it shows the user card, volunteer stats, points and a grid of extra
 * services, and sends taps on to feature screens. User data arrives in three ways. The locally
 * stored user from SPUtils is bound on init, resume, logout and web-refresh events.
 * MineViewModel's network results come through mUserInfoEvent and mWXServiceEvent. EventBus events
 * trigger a refetch. Both fetches run at start and on pull-to-refresh, and each result stops the
 * refresh spinner. The scan button goes through a runtime permission flow, launches a QR scanner
 * and opens only http(s) links on portal.example in the web view.
 */
package com.solvomex.bayareamsg.ui.mine

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.databinding.ViewDataBinding
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.view.BaseFragment
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.cwh.mvvm_base.utils.LogUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.api.H5Address
import com.solvomex.bayareamsg.model.UserInfo
import com.solvomex.bayareamsg.model.WXService
import com.solvomex.bayareamsg.model.event.LogoutEvent
import com.solvomex.bayareamsg.model.event.ModifyNickNameSuccessEvent
import com.solvomex.bayareamsg.model.event.ModifyUserIconSuccessEvent
import com.solvomex.bayareamsg.model.event.RefreshUserInfoEvent
import com.solvomex.bayareamsg.model.event.RefreshUserInfoSuccess
import com.solvomex.bayareamsg.model.event.TokenExpired
import com.solvomex.bayareamsg.model.event.WebRefreshUserInfoEvent
import com.solvomex.bayareamsg.ui.account.UserInfoActivity
import com.solvomex.bayareamsg.ui.myservice.attention.AttentionActivity
import com.solvomex.bayareamsg.ui.myservice.collect.CollectActivity
import com.solvomex.bayareamsg.ui.myservice.course.CourseActivity
import com.solvomex.bayareamsg.ui.myservice.gym.GYMCouponListActivity
import com.solvomex.bayareamsg.ui.myservice.movable.MovableActivity
import com.solvomex.bayareamsg.ui.myservice.order.OrderActivity
import com.solvomex.bayareamsg.ui.myservice.reservation.ReservationActivity
import com.solvomex.bayareamsg.ui.myservice.wallet.WalletActivity
import com.solvomex.bayareamsg.ui.webview.WebViewActivity
import com.solvomex.bayareamsg.utils.GlideUtils
import com.solvomex.bayareamsg.utils.SPUtils
import com.solvomex.bayareamsg.widget.PermissionDialog
import com.solvomex.bayareamsg.widget.VolunteerDialog
import com.yanzhenjie.permission.AndPermission
import com.yzq.zxinglibrary.android.CaptureActivity

import kotlinx.android.synthetic.main.fragment_mine.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.net.URI
import java.util.Locale

class MineFragment : BaseFragment<MineViewModel, ViewDataBinding>() {
    private var mAdapter: MineAdapter? = null
    /**
     * Both permissions are requested together before the scanner is launched; onDenied receives
     * whichever of them were refused.
     */
    private val mPermissions = arrayOf(
        "android.permission.CAMERA",
        "android.permission.READ_EXTERNAL_STORAGE"
    )
    override val mViewModel: MineViewModel by viewModels()
    /**
     * Each permission dialog is built on first use and reused on later denials.
     */
    private var mSettingDialog: PermissionDialog? = null
    private var mAskPermissionDialog: PermissionDialog? = null
    /**
     * Assigned in initDataAndView before any click handler can call show() on it.
     */
    private lateinit var volunteerDialog: VolunteerDialog


    override fun getLayoutId(): Int = R.layout.fragment_mine

    override fun getMViewModelVariableId(): Int = -1

    override fun initDataAndView() {
        // This registration pairs with unregister in onDestroy. The @Subscribe methods below run
        // on the main thread, so they can touch views directly.
        EventBus.getDefault().register(this)
        volunteerDialog = VolunteerDialog(mActivity)

        // Binds the cached user at once so the card is not blank while the getUserInfo network
        // call runs; the observer below then overwrites it.
        setUserInfo(SPUtils.getUserInfo())
        initClickListener()
        mViewModel.getUserInfo()
        mViewModel.getSerlist()

        mRefreshLayout.setOnRefreshListener {
            mViewModel.getUserInfo()
            mViewModel.getSerlist()
        }


        // For each non-null content, the spinner stops and the card is rebound. A sticky
        // RefreshUserInfoSuccess is also posted, so subscribers that register later still get the
        // most recent one.
        mViewModel.mUserInfoEvent.observe(this) {
            it.contentIfNotHandled?.let { us ->

                mRefreshLayout.isRefreshing = false
                EventBus.getDefault().postSticky(RefreshUserInfoSuccess())
                setUserInfo(us)
            }
        }
        // Either fetch finishing stops the spinner, so it can stop before the other request has
        // returned.
        mViewModel.mWXServiceEvent.observe(this) {
            it.contentIfNotHandled?.let { us ->

                mRefreshLayout.isRefreshing = false
                setServiceList(us)
            }
        }

    }


    /**
     * Binds the service grid and a collapse toggle. With 7 services the collapsed grid shows 4,
     * one tap shows all 7, and another tap returns to 4. With 3 services the toggle is hidden and
     * all 3 show.
     */
    private fun setServiceList(list: List<WXService>) {
        if (!list.isNullOrEmpty()) {
            mMoreService.visibility = View.VISIBLE
            if (list.size < 5) {
                mRlPackup.visibility = View.GONE
                mRlPackup.isClickable = false
            } else {
                mRlPackup.visibility = View.VISIBLE
                mRlPackup.isClickable = true
                // The toggle text doubles as its state: comparing it to the collapsed label
                // decides whether the next tap shows the full list or the first four. The listener
                // captures this call's list, so it toggles over the most recent data.
                mRlPackup.click {
                    if (mTvPackup.text.toString() == "展开更多") {
                        mTvPackup.text = "收起更多"
                        mIconPackup.setImageResource(R.mipmap.icon_packup_porfile)
                        mAdapter?.setNewData(list.toMutableList())
                    } else {
                        mTvPackup.text = "展开更多"
                        mIconPackup.setImageResource(R.mipmap.icon_unfold_porfile)
                        mAdapter?.setNewData(list.toMutableList().subList(0, 4))
                    }

                }

            }
            // The adapter is created only on the first non-empty result. Later refreshes pass
            // new data to it, keeping the toggle's current state. It starts collapsed to the
            // first four items (subList(0, 4) covers indices 0 to 3) only when there are 5 or
            // more services.
            if (mAdapter == null) {
                if (list.size >= 5) {
                    mAdapter =
                        MineAdapter(
                            mActivity,
                            list.toMutableList().subList(0, 4),
                            mLoadingDialog
                        )
                } else {
                    mAdapter =
                        MineAdapter(
                            mActivity,
                            list.toMutableList(),
                            mLoadingDialog
                        )
                }
                mRecyclerView.adapter = mAdapter
                // The grid has four columns, so a collapsed list of four items fills one row when
                // each item takes one span.
                val layoutManager = StaggeredGridLayoutManager(4, RecyclerView.VERTICAL)
                mRecyclerView.layoutManager = layoutManager
            } else {
                // A refresh keeps the collapsed view only while there are at least 5 services and
                // the label still shows the collapsed text; in every other case the full list is
                // shown.
                if (list.size >= 5 && mTvPackup.text.toString() == "展开更多") {
                    mAdapter?.setNewData(list.toMutableList().subList(0, 4))
                } else {
                    mAdapter?.setNewData(list.toMutableList())
                }
            }


        } else {
            // A null or empty result hides the section but leaves the adapter's old data in place.
            mMoreService.visibility = View.GONE
        }

    }

    /**
     * Rebinds the whole card from one UserInfo, so it can be called again at any time (resume,
     * events, network results) and sets every view it touches in both branches.
     */
    private fun setUserInfo(userInfo: UserInfo?) {
        // A null user means logged out. The review badge is hidden before the early return.
        if (userInfo == null) {
            mImgState.visibility = View.GONE
            mImgUser.setImageResource(R.mipmap.img_head)
            mTvUserName.text = "未登录"
            mUserEdit.visibility = View.GONE
            mTvContent.text = "点击头像立即登录"
            mVipTip.visibility = View.GONE
            mVipBigTip.visibility = View.GONE
            mVolunteerInfo.visibility = View.GONE
            mJoinVolunteer.visibility = View.VISIBLE
            mTvIntegral.text = "0"
            return
        }

        // Values other than -1, 0 and 1 match no branch and leave the badge as the last call set
        // it.
        when (userInfo.isckheadpic) {
            -1 -> {
                mImgState.visibility = View.VISIBLE
                mImgState.text = "未通过"
            }
            0 -> {
                mImgState.visibility = View.VISIBLE
                mImgState.text = "审核中"

            }
            1 -> {
                mImgState.visibility = View.GONE
            }
        }


        // A null headpic is passed as an empty string, and img_head serves as both the placeholder
        // and the error image.
        GlideUtils.loadCircleImage(
            mActivity, userInfo.headpic ?: "", R.mipmap.img_head,
            R.mipmap.img_head, mImgUser
        )

        mTvUserName.text = userInfo.nickname
        mUserEdit.visibility = View.VISIBLE
        // Only exactly 0 counts as an ordinary user; any other value shows the volunteer section
        // and its counters.
        if (userInfo.ischeckvoluneteer == 0) {
            mTvContent.text = "你当前身份为普通用户"
            mVipTip.visibility = View.GONE
            mVipBigTip.visibility = View.GONE
            mVolunteerInfo.visibility = View.GONE
            mJoinVolunteer.visibility = View.VISIBLE
        } else {
            mTvContent.text = "志愿者ID：${userInfo.voluneteerno}"
            mVipTip.visibility = View.VISIBLE
            mVipBigTip.visibility = View.VISIBLE
            mVolunteerInfo.visibility = View.VISIBLE
            mJoinVolunteer.visibility = View.GONE
            mTvSumTime.text = "${userInfo.totalservertime}"
            mTvYearTime.text = "${userInfo.yearservertime}"
            mTvActiviNum.text = "${userInfo.joinactnums}"
            // Handing the newest user to the dialog keeps what mVipBigTip opens in step with the
            // card.
            volunteerDialog?.setData(userInfo)
        }
        // Null points show as "0", the same value as the logged-out state.
        mTvIntegral.text = userInfo.points ?: "0"
    }

    /**
     * Every handler checks SPUtils.isLogin when tapped, not when bound, and posts TokenExpired
     * when the user is not logged in.
     */
    private fun initClickListener() {
        mSetting.click {
            if (SPUtils.isLogin()) {
                startActivity(Intent(mActivity, SettingActivity::class.java))
            } else {
                EventBus.getDefault().post(TokenExpired())
            }
        }
        mScan.click {
            if (SPUtils.isLogin()) {
                requestPermission()
            } else {
                EventBus.getDefault().post(TokenExpired())
            }
        }
        mUserEdit.click {
            if (SPUtils.isLogin()) {
                startActivity(Intent(mActivity, UserInfoActivity::class.java))
            } else {
                EventBus.getDefault().post(TokenExpired())
            }
        }
        mVipBigTip.click {
            if (SPUtils.isLogin()) {
                volunteerDialog.show()
            } else {
                EventBus.getDefault().post(TokenExpired())
            }
        }
        mUserInfoRl.click {
            // This handler also requires the edit button to be visible, which setUserInfo sets
            // only for a non-null user. If storage says logged in but no user is shown, the tap
            // still posts TokenExpired.
            if (SPUtils.isLogin() && mUserEdit.visibility == View.VISIBLE) {
                startActivity(Intent(mActivity, UserInfoActivity::class.java))
            } else {
                EventBus.getDefault().post(TokenExpired())
            }
        }
        mJoinVolunteer.click {
            if (SPUtils.isLogin()) {
                // All three web entries pass the same flags, -1 and colour, and differ only in
                // address and title.
                WebViewActivity.startWebActivity(
                    H5Address.JOIN_VOLUNTEER,
                    mActivity,
                    "加入志愿者",
                    false,
                    false,
                    -1,
                    Color.parseColor("#0181ff")
                )
            } else {
                EventBus.getDefault().post(TokenExpired())
            }
        }
        mRlIntegral.click {
            if (SPUtils.isLogin()) {
                WebViewActivity.startWebActivity(
                    H5Address.INTEGRAL,
                    mActivity,
                    "我的积分",
                    false,
                    false,
                    -1,
                    Color.parseColor("#0181ff")
                )
            } else {
                EventBus.getDefault().post(TokenExpired())
            }
        }
        mRlGift.click {
            if (SPUtils.isLogin()) {
                WebViewActivity.startWebActivity(
                    H5Address.GIFT,
                    mActivity,
                    "兑换礼品",
                    false,
                    false,
                    -1,
                    Color.parseColor("#0181ff")
                )
            } else {
                EventBus.getDefault().post(TokenExpired())
            }
        }
        mTvActivity.click {
            if (SPUtils.isLogin()) {
                startActivity(Intent(mActivity, MovableActivity::class.java))
            } else {
                EventBus.getDefault().post(TokenExpired())
            }
        }
        mTvCourse.click {
            if (SPUtils.isLogin()) {
                startActivity(Intent(mActivity, CourseActivity::class.java))
            } else {
                EventBus.getDefault().post(TokenExpired())
            }
        }

        mTvCollect.click {
            if (SPUtils.isLogin()) {
                startActivity(Intent(mActivity, CollectActivity::class.java))
            } else {
                EventBus.getDefault().post(TokenExpired())
            }
        }
        mTvAttention.click {
            if (SPUtils.isLogin()) {
                startActivity(Intent(mActivity, AttentionActivity::class.java))
            } else {
                EventBus.getDefault().post(TokenExpired())
            }
        }
        mTvReservation.click {
            if (SPUtils.isLogin()) {
                startActivity(Intent(mActivity, ReservationActivity::class.java))
            } else {
                EventBus.getDefault().post(TokenExpired())
            }
        }
        mTvOrder.click {
            if (SPUtils.isLogin()) {
                startActivity(Intent(mActivity, OrderActivity::class.java))
            } else {
                EventBus.getDefault().post(TokenExpired())
            }
        }
        mTvPackage.click {
            if (SPUtils.isLogin()) {
                startActivity(Intent(mActivity, WalletActivity::class.java))
            } else {
                EventBus.getDefault().post(TokenExpired())
            }
        }
        mTvCoupon.click {
            if (SPUtils.isLogin()) {
                startActivity(Intent(mActivity, GYMCouponListActivity::class.java))
            } else {
                EventBus.getDefault().post(TokenExpired())
            }
        }
    }

    override fun initViewObserver() {}

    /**
     * The loading dialog created here is the one handed to MineAdapter when the grid is first
     * built.
     */
    override fun createTipDialog() {
        mLoadingDialog = LoadingDialog(mActivity)
    }


    /**
     * The scanner opens only once both permissions are granted. If the refusal is permanent, the
     * settings dialog is shown; otherwise a dialog offers to ask again.
     */
    private fun requestPermission() {
        AndPermission.with(this)
            .runtime()
            .permission(mPermissions)
            .onGranted { permissions ->
                val intent = Intent(mActivity, CaptureActivity::class.java)
                // This request code must match the check in onActivityResult, or the scan result
                // is ignored.
                startActivityForResult(intent, 20000)
            }
            .onDenied { permissions ->
                if (AndPermission.hasAlwaysDeniedPermission(
                        this,
                        permissions
                    )
                ) {
                    //提示弹窗
                    showSettingDialog()
                } else {
                    //提示弹窗
                    showAskPermissionDialog()
                }
            }.start()
    }

    private fun showSettingDialog() {
        if (mSettingDialog == null) {
            mSettingDialog = PermissionDialog(mActivity)
                .setCancelable(false)
                .createDialog(0)
                .setConfirmListener {
                    // Confirm opens the app's permission settings through AndPermission, because a
                    // permanently denied permission cannot be requested again at runtime.
                    AndPermission.with(this)
                        .runtime()
                        .setting()
                        .start(10000)
                }
        }
        mSettingDialog!!.show()
    }

    private fun showAskPermissionDialog() {
        if (mAskPermissionDialog == null) {
            mAskPermissionDialog = PermissionDialog(mActivity)
                .createDialog(2)
                .setCancelListener { }
                .setConfirmListener {
                    // Confirm restarts the whole request, so the user can go through ask, deny,
                    // ask again until the permissions are granted or permanently denied.
                    requestPermission()
                }
        }
        mAskPermissionDialog!!.show()
    }


    /**
     * Only the scanner's request code is handled. A scan that returns no Intent, or text that
     * fails the portal check, opens nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        /*** 处理二维码扫描结果  */
        if (requestCode == 20000) {
            data?.let {
                // A missing extra gives null, which isPortalUrl rejects.
                val scanResult = it.getStringExtra("codedContent")
                if (isPortalUrl(scanResult)) {
                    WebViewActivity.startWebActivity(
                        scanResult,
                        mActivity
                    )

                }
            }
        }
    }


    private fun isPortalUrl(url: String?): Boolean {
        if (url == null) return false
        val uri = try {
            URI(url)
        } catch (e: Exception) {
            return false
        }
        val scheme = uri.scheme?.toLowerCase(Locale.ROOT)
        // Relative or opaque URIs such as "mailto:x" have no host and return false here.
        // Lower-casing with Locale.ROOT keeps the comparison independent of the device language.
        val host = uri.host?.toLowerCase(Locale.ROOT) ?: return false
        return (scheme == "http" || scheme == "https") &&
                (host == "portal.example" || host.endsWith(".portal.example"))
    }

    /**
     * Nickname, avatar and login events refetch from the network, while logout and web refresh
     * rebind from storage without a request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onModifyNickNameSuccess(event: ModifyNickNameSuccessEvent) {
        LogUtils.d("ModifyNickNameSuccessEvent")
        mViewModel.getUserInfo()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onModifyUserIconSuccess(event: ModifyUserIconSuccessEvent) {
        mViewModel.getUserInfo()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSuccess(event: RefreshUserInfoEvent) {
        mViewModel.getUserInfo()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun logout(event: LogoutEvent) {
        // Renders the logged-out state only if the stored user is already null when this event
        // arrives.
        setUserInfo(SPUtils.getUserInfo())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshUserInfo(event: WebRefreshUserInfoEvent) {
        setUserInfo(SPUtils.getUserInfo())
    }

    /**
     * Without this call the default bus would keep this fragment registered and keep calling its
     * subscribers.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Rebinding from storage on resume makes changes saved by other screens appear as soon as
        // the user returns to this tab.
        setUserInfo(SPUtils.getUserInfo())

    }

    companion object {
        const val MINE_TAG = "mine"
        /**
         * Stores the given tag in the arguments under the key "tag".
         */
        fun newInstance(tag: String): MineFragment {
            return MineFragment().apply {
                val bundle = Bundle()
                bundle.putString("tag", tag)
                arguments = bundle
            }

        }
    }
}
