/*
 * Hosts the app's four bottom tabs and runs its start-up prompts. initDataAndView registers with
 * EventBus, builds the tabs, opens any FindBanner passed as the "content" extra, shows the welcome
 * dialog on first open and asks the view model for the app version. The version observer either
 * shows an update dialog or requests the main popup, and the first popup item is then shown as an
 * advert. Tab changes go from onCheckedChanged to checkFragment, which hides the current fragment
 * and shows or adds the new one, with mSelIndex tracking which one is visible. EventBus
 * subscribers handle tab jumps, logout, token expiry, share success and first login, and onDestroy
 * unregisters and releases the downloader and advert dialog.
 */
package com.solvomex.bayareamsg.ui.main

import android.content.Intent
import android.os.Build
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.activity.viewModels
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import com.bytedance.applog.AppLog
import com.bytedance.applog.tracker.Tracker
import com.cwh.mvvm_base.base.Status
import com.cwh.mvvm_base.base.view.BaseActivity
import com.cwh.mvvm_base.utils.DisplayUtils
import com.cwh.mvvm_base.utils.TimeCovertUtils
import com.cwh.mvvm_base.utils.ToastUtils
import com.cwh.mvvm_base.utils.Utils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.AppVersionInfo
import com.solvomex.bayareamsg.model.FindBanner
import com.solvomex.bayareamsg.model.FristLoginEvent
import com.solvomex.bayareamsg.model.event.GoHome
import com.solvomex.bayareamsg.model.event.LogoutEvent
import com.solvomex.bayareamsg.model.event.PointEvent
import com.solvomex.bayareamsg.model.event.ShareSuccessEvent
import com.solvomex.bayareamsg.model.event.TokenExpired
import com.solvomex.bayareamsg.ui.account.LoginActivity
import com.solvomex.bayareamsg.ui.find.FindFragment
import com.solvomex.bayareamsg.ui.home.HomeFragment
import com.solvomex.bayareamsg.ui.mine.MineFragment
import com.solvomex.bayareamsg.ui.practice.PracticeFragment
import com.solvomex.bayareamsg.utils.DownloadUtils
import com.solvomex.bayareamsg.utils.HandlerContentType
import com.solvomex.bayareamsg.utils.SPUtils
import com.solvomex.bayareamsg.widget.AdvertDialog
import com.solvomex.bayareamsg.widget.FristOpenDialog
import com.solvomex.bayareamsg.widget.PermissionDialog
import com.solvomex.bayareamsg.widget.UpdateDialog
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.yanzhenjie.permission.AndPermission
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

class MainActivity : BaseActivity<MainViewModel, ViewDataBinding>(),
    RadioGroup.OnCheckedChangeListener {

    override val mViewModel: MainViewModel by viewModels()
    /**
     * Indexed by the tab constants HOME_FRAGMENT..MINE_FRAGMENT. The order filled in initFragments
     * must match those constants and the order of mRadioButtons.
     */
    private val mFragments = mutableListOf<Fragment>()
    private val mRadioButtons = mutableListOf<RadioButton>()
    /**
     * Time of the last back press that only showed the toast. It starts at 0, so the first press
     * is always more than mBackSpace away and never exits.
     */
    private var mLastBackTime: Long = 0
    private final val mBackSpace = 1500//退出间隔

    private var mUpdateDialog: UpdateDialog? = null
    private var mAdvertDialog: AdvertDialog? = null
    /**
     * Created on the first update click, reused after that, and destroyed in onDestroy.
     */
    var mDownloadUtils: DownloadUtils? = null
    private var mCancelSignUpDialog: FristOpenDialog? = null
    private var mSettingDialog: PermissionDialog? = null
    private var mAskPermissionDialog: PermissionDialog? = null

    companion object {
        /**
         * home页面分享的分享id，需要分享成功之后回调
         */
        var shareId = ""

        /**
         * When the system settings screen returns with this code, onActivityResult runs the
         * permission request again.
         */
        const val REQUEST_CODE_SETTING = 10000
        const val REQUEST_CODE_SCAN = 20000

        //首页
        const val HOME_FRAGMENT = 0

        //练习
        const val PRACTICE_FRAGMENT = 1

        //发现
        const val FIND_FRAGMENT = 2

        //我的
        const val MINE_FRAGMENT = 3
    }

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun initDataAndView() {
        //设置沉浸式，状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            DisplayUtils.setSystemUI(this, true)
        }
        EventBus.getDefault().register(this)
        initFragments()
        // A FindBanner in the launching intent is opened right away through HandlerContentType.
        intent.getParcelableExtra<FindBanner>("content")?.let {
            HandlerContentType.startActivity(this, it)
        }
        // The welcome dialog appears only while SPUtils reports a first open. Confirming saves the
        // flag, and cancelling finishes the activity.
        if (SPUtils.isFristOpen()) {
            showExitDialog()
        }
        mViewModel.userAction(100, 100.toString())
        mViewModel.appVersion()

    }

    /**
     * 显示欢迎弹窗
     */
    private fun showExitDialog() {
        // The dialog is built and its listeners are set once, then reused on later calls.
        if (mCancelSignUpDialog == null) {
            mCancelSignUpDialog = FristOpenDialog(this)
            mCancelSignUpDialog?.onmCancelClick = {
                //退出应用
                finish()
            }
            mCancelSignUpDialog?.onConfirmClick = {
                //知道了
                SPUtils.saveFristOpen()

            }
        }

        mCancelSignUpDialog?.show()
    }

    /**
     * 权限相关
     */
    private val mPermissions = arrayOf(
        "android.permission.ACCESS_FINE_LOCATION",
        "android.permission.ACCESS_COARSE_LOCATION"
    )

    /**
     * 权限申请
     */
    private fun requestPermission() {
        // Called from the ask dialog's confirm and from onActivityResult. A denial marked
        // permanent leads to the settings dialog, any other denial to the ask dialog, whose
        // confirm asks again, so the cycle repeats until the user grants or permanently denies.
        AndPermission.with(this)
            .runtime()
            .permission(mPermissions)
            .onGranted { }
            .onDenied { data: List<String?>? ->
                if (AndPermission.hasAlwaysDeniedPermission(this, data)) {
                    //该权限已经永远禁止申请了
                    showSettingDialog()
                } else {
                    //第一次申请
                    showAskPermissionDialog()
                }
            }
            .start()
    }

    /**
     * 跳转手机设置页面去权限设置
     */
    private fun showSettingDialog() {
        if (mSettingDialog == null) {
            // This dialog cannot be cancelled. Its confirm opens system settings with
            // REQUEST_CODE_SETTING so the grant state is checked again on return.
            mSettingDialog =
                PermissionDialog(this)
                    .setCancelable(false)
                    .createDialog(0)
                    .setConfirmListener {
                        //跳转到系统设置页面
                        AndPermission.with(this)
                            .runtime()
                            .setting()
                            .start(REQUEST_CODE_SETTING)
                    }
        }
        mSettingDialog!!.show()
    }

    /**
     * 第一次申请权限时的弹框
     */
    private fun showAskPermissionDialog() {
        if (mAskPermissionDialog == null) {
            mAskPermissionDialog = PermissionDialog(this)
                .createDialog(2)
                .setCancelListener {

                }.setConfirmListener {
                    //关闭对话框 重新申请权限
                    requestPermission()
                }
        }
        mAskPermissionDialog!!.show()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // logout sends this activity an intent with exit=true. When it arrives here, user data is
        // cleared and the login screen opens; the activity itself stays alive.
        intent?.getBooleanExtra("exit", false)?.let {
            if (it) {
                //清除用户数据
                SPUtils.exit()
                startActivity(Intent(this@MainActivity, LoginActivity::class.java))
            }

        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
       // Only REQUEST_CODE_SETTING is handled, and resultCode is ignored, because the request
       // itself rechecks the current grants.
       when(requestCode){
            REQUEST_CODE_SETTING -> {
                requestPermission()
            }
        }

    }

    override fun initViewObserver() {
        //app版本
        mViewModel.mAppVersionInfo.observe(this, { it ->
            when (it.status) {
                Status.SUCCESS -> {
                    val verName = Utils.getAppVersionName(this)
                    //检查是否需要更新
                    //得到服务器的版本号
                    //服务器的版本>当前版本，则显示更新
                    var version = verName
                    it.data?.let {
                        // A missing server version falls back to the installed name, so the
                        // comparison gives 0 and no update is offered.
                        version = it.version ?: verName
                    }

                    // Only a strictly older installed version counts. For example, installed
                    // "1.2.10" against server "1.3" compares 2 with 3 in the second part, giving a
                    // negative result, so an update is due.
                    if (it.data != null && compareVersionNames(verName, version) < 0) {
                        //需要更新
                        it.data?.let {
                            // A softupdate value of 1 skips the dialog and moves straight on to
                            // the main popup.
                            if (it.softupdate != 1){
                                showUpDateDialog(it)
                            }else{
                                //不显示更新弹窗
                                mViewModel.mainPopup()
                            }
                        }
                    } else {
                        //已经是最新版本，不需要更新
                        mViewModel.mainPopup()

                    }

                }
                // Failed version checks still request the popup, so the advert step runs on every
                // outcome except loading.
                Status.ERROR, Status.FAIL -> mViewModel.mainPopup()
                else -> {}

            }
        })
        //首页活动
        mViewModel.mMainPopup.observe(this, {
            when (it.status) {
                Status.SUCCESS -> {
                    //展示广告
                    it.data?.let {
                        // Only the first item of a non-empty list is shown.
                        if (!it.isNullOrEmpty()) {
                            showAdvertDialog(it[0])
                        }
                    }

                }

                else -> {}
            }

        })


    }

    private fun compareVersionNames(a: String, b: String): Int {
        // Each dot-separated part is trimmed and cut to its leading digits, with non-numeric parts
        // read as 0, and the shorter list is padded with 0. For example, "1.2.3-beta" against
        // "1.2.10" becomes [1,2,3] against [1,2,10] and returns a negative number; "1.2" against
        // "1.2.0" returns 0.
        val (pa, pb) = listOf(a, b).map { v -> v.split(".").map { s -> s.trim().takeWhile { ch -> ch.isDigit() }.toIntOrNull() ?: 0 } }
        for (i in 0 until maxOf(pa.size, pb.size)) {
            val c = pa.getOrElse(i) { 0 }.compareTo(pb.getOrElse(i) { 0 })
            if (c != 0) return c
        }
        return 0
    }


    private fun showUpDateDialog(info: AppVersionInfo) {
        if (mUpdateDialog == null) {
            // The dialog instance is reused, but its info, cancelability and listeners are
            // reassigned on every call.
            mUpdateDialog = UpdateDialog()
        }
        mUpdateDialog?.run {
            this.info = info
            // info.forceupdate 为 1 时强制更新，不可取消
            isCanCancel = info.forceupdate.equals(1).not()
            onUpdateClick = {
                if (mDownloadUtils == null) {
                    mDownloadUtils =
                        DownloadUtils(
                            this@MainActivity,
                            it,
                            "${this@MainActivity.getString(R.string.app_name)}.apk"
                        )

                    //下载监听
                    mDownloadUtils!!.setMDownloadListener(object :
                        DownloadUtils.DownloadListener {
                        override fun onStartDownload() {
                            ToastUtils.showToast(
                                this@MainActivity,
                                this@MainActivity.getString(R.string.start_down_load)
                            )
                        }

                        override fun onDownloadComplete(apkFilePath: String) {

                            // If installing throws, the user sees the file-not-found toast and no
                            // error is raised further.
                            try {
                                mDownloadUtils!!.installApk(apkFilePath)
                            } catch (e: Exception) {
                                ToastUtils.showToast(
                                    this@MainActivity,
                                    this@MainActivity.getString(R.string.not_foun_apk_file)
                                )
                            }
                        }

                        override fun onDownloading(progress: Int) {
                            //下载进度
                        }

                        override fun onDownloadCancel() {}
                        override fun onDownloadFail() {}
                    })
                }

                mDownloadUtils!!.startDownloadApk()
            }

            // Closing the update dialog continues the start-up chain to the main popup.
            onCloseClick = {
                mViewModel.mainPopup()
            }

            // Inside run, javaClass refers to the dialog, so the tag is UpdateDialog's class name.
            show(supportFragmentManager, javaClass.simpleName)

        }
    }

    private fun showAdvertDialog(info: FindBanner) {
        if (mAdvertDialog == null) {
            mAdvertDialog = AdvertDialog()
        }
        mAdvertDialog?.info = info
        mAdvertDialog?.isCanCancel = true

        mAdvertDialog?.show(supportFragmentManager, mAdvertDialog!!.javaClass.simpleName)
    }

    private fun initFragments() {
        // Buttons are added in tab-constant order, so select(index) checks the button that belongs
        // to mFragments[index].
        findViewById<RadioGroup>(R.id.mRG).setOnCheckedChangeListener(this)
        mRadioButtons.add(findViewById(R.id.mRbHome))
        mRadioButtons.add(findViewById(R.id.mRbPractice))
        mRadioButtons.add(findViewById(R.id.mRbFind))
        mRadioButtons.add(findViewById(R.id.mRbMine))
        //添加fragment
        mFragments.add(HomeFragment.newInstance("home"))
        mFragments.add(PracticeFragment.newInstance("Practice"))
        mFragments.add(FindFragment.newInstance("Find"))
        mFragments.add(MineFragment.newInstance("mine"))

        // Only the home fragment is attached here; checkFragment adds each of the others the first
        // time it is selected.
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.mFrame, mFragments[0], mFragments[0].javaClass.simpleName)
        }.commitAllowingStateLoss()
        // Checking the home button fires onCheckedChanged if it was not already checked. That
        // sends a NEWS_VISIT point, while checkFragment(0) returns early because mSelIndex is
        // already 0.
        select(0)
    }

    /**
     * 切换Fragment
     */
    private fun checkFragment(index: Int) {
        // Re-selecting the current tab commits no transaction.
        if (mSelIndex == index) {
            return
        }
        val hideFragment = mFragments[mSelIndex]
        val fragment = mFragments[index]
        // Fragments that are already added are hidden and shown rather than replaced, so their
        // views and state survive tab switches.
        if (fragment.isAdded) {
            supportFragmentManager.beginTransaction()
                .hide(hideFragment)
                .show(fragment)
                .commitAllowingStateLoss()
        } else {
            supportFragmentManager.beginTransaction()
                .hide(hideFragment)
                .add(R.id.mFrame, fragment, fragment.javaClass.simpleName)
                .show(fragment)
                .commitAllowingStateLoss()
        }
        mSelIndex = index

    }

    /**
     * button checked
     */
    private fun select(index: Int) {
        // Only the button is changed here; the fragment switch follows through onCheckedChanged.
        mRadioButtons[index].isChecked = true

    }

    /**
     * Index in mFragments of the visible tab. It starts at 0 to match the fragment that
     * initFragments attaches first.
     */
    private var mSelIndex = 0
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        Tracker.onCheckedChanged(group, checkedId)
        //发送打点事件
        var pointKey = PointEvent.NEWS_VISIT
        when (checkedId) {
            R.id.mRbHome -> {
                //发送事件
                pointKey = PointEvent.NEWS_VISIT
                checkFragment(HOME_FRAGMENT);
            }
            R.id.mRbFind -> {
                //发送事件
                pointKey = PointEvent.FIND_VISIT
                checkFragment(FIND_FRAGMENT);
            }
            R.id.mRbMine -> {
                //发送事件
                pointKey = PointEvent.USER_VISIT
                checkFragment(MINE_FRAGMENT);
            }
            R.id.mRbPractice -> {
                //发送事件
                pointKey = PointEvent.ACTIVITY_VISIT
                checkFragment(PRACTICE_FRAGMENT);
            }
        }
        sendPointEvent(pointKey)


    }

    fun sendPointEvent(eventKey: String) {

        // The payload holds a single formatted "time" field. If put throws, the JSONException is
        // swallowed and the event is not sent.
        JSONObject().apply {
            try {
                put("time", TimeCovertUtils.convertToDetailDate(System.currentTimeMillis()))
                AppLog.onEventV3(eventKey, this)
            } catch (e: JSONException) {
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGoMain(event: GoHome) {
        // After starting MainActivity, this instance checks tab event.index, which must be in the
        // range 0..3 to index mRadioButtons.
        startActivity(Intent(this, MainActivity::class.java))
        select(event.index)
    }

    //分享成功
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun shareSuccessEvent(event: ShareSuccessEvent) {
        mViewModel.userAction(105, shareId)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTokenExpired(event: TokenExpired) {
        // The login screen is opened on top, and this activity is not finished.
        startActivity(Intent(this, LoginActivity::class.java))
    }

    /**
     * 退出登录
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun logout(event: LogoutEvent) {
        // Logout is routed back through MainActivity with the exit flag, and onNewIntent does the
        // clearing.
        startActivity(Intent(this, MainActivity::class.java).apply {
            putExtra("exit", true)
        })

    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun firstLogin(event: FristLoginEvent) {
        mViewModel.userAction(107, 107.toString())
    }


    override fun onBackPressed() {
        val fragment = mFragments[mSelIndex]
        // A full-screen video uses up the back press by leaving full screen first.
        if (GSYVideoManager.backFromWindowFull(this)){
            return
        }


        // Exiting needs two presses within 1500 ms. For example, a press at 10000 shows the toast,
        // and a press at 11200 (gap 1200) exits; a press at 11600 (gap 1600) would show the toast
        // again and reset the time.
        if (System.currentTimeMillis() - mLastBackTime <= mBackSpace) {
            super.onBackPressed()
        } else {
            mLastBackTime = System.currentTimeMillis()
            ToastUtils.showToast(this, "再按一次，退出应用")
        }
    }


    override fun onDestroy() {
        // The downloader is released and EventBus unregistered before the superclass teardown, so
        // no event reaches a destroyed activity.
        mDownloadUtils?.destroy()
        EventBus.getDefault().unregister(this)
        mAdvertDialog?.dismissAllowingStateLoss()
        super.onDestroy()
    }

    override fun getMViewModelVariableId(): Int = -1
}
