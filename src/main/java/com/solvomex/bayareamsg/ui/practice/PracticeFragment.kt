/*
 * Drives a screen that loads four content sections in a fixed chain and lets the user open web
 * pages or scan a code. setJoin runs on every resume, on pull-to-refresh and on error or empty
 * retry. It shows skeleton placeholders, picks a header state from login and stored user info, and
 * starts the chain at either getDep or getMovableList. On success, each observer in
 * initViewObserver requests the next section: department info, then the movable list, then the
 * billboard, then the in-progress list, which ends the refresh spinner. Any failure shows the
 * error view and hides that section's skeleton without requesting the next section, while the scan
 * path needs login and runtime permissions.
 */
package com.solvomex.bayareamsg.ui.practice

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.cwh.mvvm_base.base.Status
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.view.BaseFragment
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.cwh.mvvm_base.base.widget.statelayout.StateLayout
import com.cwh.mvvm_base.utils.LogUtils
import com.ethanhua.skeleton.Skeleton
import com.ethanhua.skeleton.SkeletonScreen
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.api.H5Address
import com.solvomex.bayareamsg.model.Movable
import com.solvomex.bayareamsg.model.Pracaddr
import com.solvomex.bayareamsg.model.event.RefreshUserInfoSuccess
import com.solvomex.bayareamsg.model.event.TokenExpired
import com.solvomex.bayareamsg.ui.webview.WebViewActivity
import com.solvomex.bayareamsg.utils.GlideUtils
import com.solvomex.bayareamsg.utils.SPUtils
import com.solvomex.bayareamsg.widget.PermissionDialog
import com.yanzhenjie.permission.AndPermission
import com.yzq.zxinglibrary.android.CaptureActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Views are looked up with findViewById on requireView each time, so every handler here assumes
 * the fragment's view exists when it runs.
 */
class PracticeFragment : BaseFragment<PracticeViewModel, ViewDataBinding>() {

    override val mViewModel: PracticeViewModel by viewModels()

    /**
     * Stays null until the first non-empty list arrives; after that the same instance is kept and
     * given new data.
     */
    private var movableAdapter: MovableAdapter? = null
    private var billboardAdapter: BillboardAdapter? = null
    private var ingAdapter: IngAdapter? = null
    /**
     * Both dialogs are built on first need and then reused for every later show.
     */
    private var mAskPermissionDialog: PermissionDialog? = null
    private var mSettingDialog: PermissionDialog? = null
    /**
     * Each handle holds the latest show call; setJoin replaces all four, and a tap on mTvIng also
     * replaces ingSkeleton.
     */
    internal var headSkeleton: SkeletonScreen? = null
    internal var movableSkeleton: SkeletonScreen? = null
    internal var billboardSkeleton: SkeletonScreen? = null
    private var ingSkeleton: SkeletonScreen? = null
    /**
     * Page number for the in-progress list. It is reset to 1 when the billboard loads and raised
     * by one on each tap of mTvIng, so the taps after a refresh request pages 2, 3 and so on.
     */
    internal var page: Int = 1

    override fun initDataAndView() {
        // Registered here and unregistered in onDestroy; EventBus needs at least one @Subscribe
        // method on a registered object, which onLoginSuccess provides.
        EventBus.getDefault().register(this)
        initClickListener()
        // With the skeleton counts used below, the placeholders fill two rows of two here, three
        // single rows in mRvExhibition and one row of three in mRvIng.
        requireView().findViewById<RecyclerView>(R.id.mRvTickets).layoutManager = GridLayoutManager(
                mActivity, 2)
        requireView().findViewById<RecyclerView>(R.id.mRvExhibition).layoutManager =
                LinearLayoutManager(mActivity)
        requireView().findViewById<RecyclerView>(R.id.mRvIng).layoutManager = GridLayoutManager(
                mActivity, 3)
    }

    override fun onResume() {
        super.onResume()
        // Every return to this fragment reloads all sections from the start, not only on first
        // display.
        setJoin()
        LogUtils.d("onResume")
    }

    // OnClick Event
    private fun initClickListener() {

        // Each web-page tap opens a fixed H5Address page in WebViewActivity with its own title;
        // among them only mViewJoin checks login first.
        requireView().findViewById<EditText>(R.id.mEdtSearch).click {
            WebViewActivity.startWebActivity(
                    H5Address.SEARCH, mActivity, "搜索活动"
            )
        }
        requireView().findViewById<TextView>(R.id.mScan).click {
            // Without login the scanner and the permission prompt are never reached; a
            // TokenExpired event is posted instead.
            if (!SPUtils.isLogin()) {
                EventBus.getDefault().post(TokenExpired())
                return@click
            }
            requestPermission()

        }

        requireView().findViewById<TextView>(R.id.mExhibition).click {
            WebViewActivity.startWebActivity(
                    H5Address.POSITION,
                    mActivity,
                    "实践活动"
            )
        }
        requireView().findViewById<TextView>(R.id.mShow).click {
            WebViewActivity.startWebActivity(
                    H5Address.ACTIVITY_AUTH,
                    mActivity,
                    "认证活动"
            )
        }
        requireView().findViewById<TextView>(R.id.mMusic).click {
            WebViewActivity.startWebActivity(
                    H5Address.COURSE,
                    mActivity,
                    "宣讲课程"
            )
        }
        requireView().findViewById<TextView>(R.id.mCalendar).click {
            WebViewActivity.startWebActivity(
                    H5Address.ACTIVITY_CALENDAR,
                    mActivity,
                    "活动月历"
            )
        }
        // Same login guard as the scan button.
        requireView().findViewById<CardView>(R.id.mViewJoin).click {
            if (!SPUtils.isLogin()) {
                EventBus.getDefault().post(TokenExpired())
                return@click
            }
            WebViewActivity.startWebActivity(
                    H5Address.JOIN_VOLUNTEER,
                    mActivity,
                    "加入志愿者",
                    toolbarBgColor = -1,
                    toolbarTextColor = Color.parseColor("#0181ff")
            )
        }
        requireView().findViewById<RelativeLayout>(R.id.mRlDepartment).click {
            WebViewActivity.startWebActivity(
                    H5Address.ACTIVITY_DEP,
                    mActivity,
                    "部门活动"
            )
        }
        requireView().findViewById<RelativeLayout>(R.id.mIvMoreActivities).click {
            WebViewActivity.startWebActivity(
                    H5Address.ACTIVITY_MORE,
                    mActivity,
                    "精彩活动"
            )
        }
        requireView().findViewById<RelativeLayout>(R.id.mIvBillboard).click {
            WebViewActivity.startWebActivity(
                    H5Address.ACTIVITY_BILLBOARD,
                    mActivity,
                    "活动人气榜"
            )
        }
        requireView().findViewById<TextView>(R.id.mTvIng).click {
            // page is raised before the request, so the first tap after a load asks for page 2;
            // the new skeleton covers the list until the mIngList observer hides it.
            page++
            ingSkeleton = Skeleton.bind(requireView().findViewById<RecyclerView>(R.id.mRvIng))
                    .adapter(ingAdapter)
                    .shimmer(false)
                    .frozen(false)
                    .count(3)
                    .load(R.layout.item_ing_ske)
                    .show()
            // The result comes through the same mIngList observer as a full refresh, so a failure
            // here also shows the screen-wide error view.
            mViewModel.getIngList(page)
        }

    }

    private fun showSkeleton() {
        // The header skeleton is bound to a plain view rather than a list, so it takes no adapter
        // or count.
        headSkeleton = Skeleton.bind(requireView().findViewById<LinearLayout>(R.id.headView))
                .shimmer(false)
                .load(R.layout.layout_practice_header)
                .show()
        // This binds the adapter field as it is now, which is null on the first load. Hiding hands
        // the list back to that captured adapter, so each observer hides the skeleton before
        // installing or refreshing the real adapter.
        movableSkeleton = Skeleton.bind(requireView().findViewById<RecyclerView>(R.id.mRvTickets))
                .adapter(movableAdapter)
                .shimmer(false)
                .frozen(false)
                .count(4)
                .load(R.layout.item_practice_movable_skeleton)
                .show()
        billboardSkeleton = Skeleton.bind(
                requireView().findViewById<RecyclerView>(R.id.mRvExhibition)
        )
                .adapter(billboardAdapter)
                .shimmer(false)
                .frozen(false)
                .count(3)
                .load(R.layout.item_billboard_ske)
                .show()
        ingSkeleton = Skeleton.bind(
                requireView().findViewById<RecyclerView>(R.id.mRvIng)
        )
                .adapter(ingAdapter)
                .shimmer(false)
                .frozen(false)
                .count(3)
                .load(R.layout.item_ing_ske)
                .show()
    }

    private fun setJoin() {
        // Skeletons are shown on every run, so sections already on screen are covered again until
        // their reloaded data or a failure arrives.
        showSkeleton()
        requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = true
        val userInfo = SPUtils.getUserInfo()
        // Both optional header parts are hidden first so that a state from an earlier run does not
        // stay visible, such as the join card shown to a guest who has since logged in. Each
        // branch below re-shows only what it needs.
        requireView().findViewById<RelativeLayout>(R.id.mRlDepartment).visibility = View.GONE
        requireView().findViewById<CardView>(R.id.mViewJoin).visibility = View.GONE
        // 是否登录
        when {
            // Branches are checked in order. Guests and non-volunteers see the join card and skip
            // department info, volunteers with depid 0 see neither, and everyone else loads
            // department info first. A logged-in user with no stored user info fails both
            // null-safe comparisons and falls through to getDep.
            !SPUtils.isLogin() -> {
                // 未登录
                LogUtils.d("未登录")
                headSkeleton?.hide()
                requireView().findViewById<CardView>(R.id.mViewJoin).visibility = View.VISIBLE
                // With no department header to wait for, the header skeleton is hidden at once and
                // the chain starts at the movable list.
                mViewModel.getMovableList()
            }
            userInfo?.ischeckvoluneteer == 0 -> {
                // 不是志愿者
                LogUtils.d("不是志愿者")
                requireView().findViewById<CardView>(R.id.mViewJoin).visibility = View.VISIBLE
                headSkeleton?.hide()
                mViewModel.getMovableList()
            }
            userInfo?.depid == 0 -> {
                // 已登录 是志愿者 没有部门Id
                LogUtils.d("已登录 是志愿者 没有部门Id")
                headSkeleton?.hide()
                mViewModel.getMovableList()
            }
            else -> {
                // 有部门Id
                LogUtils.d("有部门Id")
                // The header skeleton stays up until the mDepInfo observer hides it on success or
                // failure.
                mViewModel.getDep()

            }
        }
    }

    override fun createTipDialog() {
        mLoadingDialog = LoadingDialog(mActivity)
    }

    // 监听ViewModel
    override fun initViewObserver() {
        val viewModel = mViewModel
        // A retry from the error or empty state reruns the whole chain and switches to the content
        // view at once, before any data arrives; the fresh skeletons cover the sections meanwhile.
        requireView().findViewById<StateLayout>(R.id.mStateLayout).setOnErrorClick {
            setJoin()
            requireView().findViewById<StateLayout>(R.id.mStateLayout).showContentView()
        }
        requireView().findViewById<StateLayout>(R.id.mStateLayout).setOnEmptyClick {
            setJoin()
            requireView().findViewById<StateLayout>(R.id.mStateLayout).showContentView()
        }
        // The spinner set on in setJoin is turned off only by the in-progress list's success or by
        // a failure at any step.
        requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).setOnRefreshListener {
            setJoin()
        }
        viewModel.mDepInfo.observe(this, Observer { mDepInfo ->
            when (mDepInfo.status) {
                Status.SUCCESS -> {
                    // 部门信息
                    headSkeleton?.hide()

                    // The department block appears only when there is at least one picture. With
                    // none it stays hidden, but the chain still goes on to the movable list.
                    if (mDepInfo.data?.actpicslist.isNullOrEmpty()) {
                        requireView().findViewById<RelativeLayout>(
                                R.id.mRlDepartment
                        ).visibility = View.GONE
                    } else {
                        // Reaching this branch means data and its picture list are non-null and
                        // non-empty, which is what lets the !! and the [0] below hold.
                        requireView().findViewById<RelativeLayout>(
                                R.id.mRlDepartment
                        ).visibility = View.VISIBLE
                        // 标题
                        requireView().findViewById<TextView>(R.id.mTvDTitle).text =
                                "所在部门本月共举行了${mDepInfo.data?.monthtotalactnum}场活动," + "${mDepInfo.data?.actonnum}场活动正在报名中…"
                        // 举行数量
                        requireView().findViewById<TextView>(R.id.mTvDANum).text =
                                Html.fromHtml(
                                        mActivity.getString(
                                                R.string.mTvDANum,
                                                mDepInfo.data?.monthtotalactnum.toString()
                                        )
                                )
                        // 活动总人数
                        requireView().findViewById<TextView>(R.id.mTvDHNum).text =
                                Html.fromHtml(
                                        mActivity.getString(
                                                R.string.mTvDHNum, mDepInfo.data?.acttotalmen.toString()
                                        )
                                )
                        // Only the first picture is shown. A null first element becomes an empty
                        // path, and pay_unclick_bg is passed for both drawable arguments.
                        GlideUtils.loadRoundImage(
                                mActivity,
                                mDepInfo.data?.actpicslist!![0] ?: "",
                                R.drawable.pay_unclick_bg,
                                R.drawable.pay_unclick_bg,
                                imageView = requireView().findViewById(R.id.mIvDIcon)
                        )
                    }
                    // Requested whether or not the department block is shown, so the chain
                    // continues after any successful department load.
                    viewModel.getMovableList()
                }
                // A department failure ends the chain here: the movable, billboard and in-progress
                // lists are not requested on this run.
                Status.FAIL, Status.ERROR -> {
                    // 失败
                    requireView().findViewById<StateLayout>(R.id.mStateLayout).showErrorView()
                    headSkeleton?.hide()
                    requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing =
                            false

                }
            }
        })
        viewModel.mMovableList.observe(this, Observer { mMovableList ->
            when (mMovableList.status) {
                Status.SUCCESS -> {
                    // 成功
                    movableSkeleton?.hide()
                    // This runs after the skeleton is hidden, so the adapter installed or
                    // refreshed here is the one left on the list.
                    setMovableList(mMovableList.data)
                    // Next link of the chain; a movable-list failure stops before the billboard is
                    // requested.
                    viewModel.getBillBoardList()
                }
                Status.FAIL, Status.ERROR -> {
                    // 失败
                    requireView().findViewById<StateLayout>(R.id.mStateLayout).showErrorView()
                    movableSkeleton?.hide()
                    requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing =
                            false
                }
            }
        })
        viewModel.mBillBoardList.observe(this, Observer { mBillBoardList ->
            when (mBillBoardList.status) {
                Status.SUCCESS -> {
                    // 成功
                    billboardSkeleton?.hide()
                    setBillBoardList(mBillBoardList.data)
                    // The reset makes a refresh always start the in-progress list from the first
                    // page, even after taps on mTvIng raised page.
                    page = 1
                    viewModel.getIngList(page)

                }
                Status.FAIL, Status.ERROR -> {
                    // 失败
                    requireView().findViewById<StateLayout>(R.id.mStateLayout).showErrorView()
                    billboardSkeleton?.hide()
                    requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing =
                            false
                }
            }
        })
        // 进行中
        viewModel.mIngList.observe(this, Observer { mIngList ->
            when (mIngList.status) {
                // The in-progress list is the last step of the chain, so its success is the normal
                // point where the refresh spinner stops.
                Status.SUCCESS -> {
                    // 成功
                    requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing =
                            false
                    ingSkeleton?.hide()
                    setIngList(mIngList.data)
                }
                // A failure here shows the error view for the whole screen even though the earlier
                // sections loaded.
                Status.FAIL, Status.ERROR -> {
                    // 失败
                    requireView().findViewById<StateLayout>(R.id.mStateLayout).showErrorView()
                    ingSkeleton?.hide()
                    requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing =
                            false
                }
            }
        })
    }


    companion object {

        /**
         * Stores the given tag in the arguments bundle under "tag" before returning the new
         * fragment.
         */
        fun newInstance(tag: String): PracticeFragment {
            val args = Bundle()
            args.putString("tag", tag)
            val fragment = PracticeFragment()
            fragment.arguments = args
            return fragment
        }

        const val PRACTICE_TAG = "Practice"

    }

    override fun onDestroy() {
        super.onDestroy()
        // Tied to the fragment's own lifecycle rather than its view, matching the register call in
        // initDataAndView.
        EventBus.getDefault().unregister(this)
    }

    override fun getLayoutId(): Int = R.layout.fragment_practice

    override fun getMViewModelVariableId(): Int = -1

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSuccess(message: RefreshUserInfoSuccess) {
    }

    internal fun setMovableList(data: List<Movable>?) {
        // Null or empty data is ignored, so the previous items stay on screen. The first non-empty
        // list creates and attaches the adapter, and later lists go to setNewData on that same
        // adapter; setBillBoardList and setIngList follow the same pattern.
        if (!data.isNullOrEmpty()) {
            if (movableAdapter == null) {
                movableAdapter = MovableAdapter(mActivity, data.toMutableList())
                requireView().findViewById<RecyclerView>(R.id.mRvTickets).adapter = movableAdapter
            } else {
                movableAdapter?.setNewData(data.toMutableList())
            }
        }
    }


    internal fun setBillBoardList(data: List<Movable>?) {
        if (!data.isNullOrEmpty()) {
            if (billboardAdapter == null) {
                billboardAdapter = BillboardAdapter(mActivity, data.toMutableList())
                requireView().findViewById<RecyclerView>(R.id.mRvExhibition).adapter =
                        billboardAdapter
            } else {
                billboardAdapter?.setNewData(data.toMutableList())
            }
        }
    }

    private fun setIngList(data: List<Pracaddr>?) {
        if (!data.isNullOrEmpty()) {
            if (ingAdapter == null) {
                ingAdapter = IngAdapter(mActivity, data.toMutableList())
                requireView().findViewById<RecyclerView>(R.id.mRvIng).adapter = ingAdapter
            } else {
                ingAdapter?.setNewData(data.toMutableList())
            }
        }
    }

    private fun requestPermission() {
        // Camera and storage are requested together. Once granted, the scanner opens with request
        // code 20000, which onActivityResult checks. After a denial, a permanent "don't ask again"
        // leads to the settings dialog, and otherwise the ask dialog is shown, whose confirm calls
        // this method again.
        AndPermission.with(this)
                .runtime()
                .permission(mPermissions)
                .onGranted { permissions ->
                    val intent = Intent(mActivity, CaptureActivity::class.java)
                    startActivityForResult(intent, 20000)
                }
                .onDenied { permissions ->
                    if (AndPermission.hasAlwaysDeniedPermission(this, permissions)) {
                        // These permissions are denied by user with `Don't Ask Again`.
                        showSettingDialog()
                    } else {
                        showAskPermissionDialog()
                    }
                }
                .start()
    }

    private fun showSettingDialog() {
        if (mSettingDialog == null) {
            mSettingDialog =
                    PermissionDialog(mActivity)
                            .setCancelable(false)
                            .createDialog(0).setConfirmListener {
                        // Confirm sends the user to this app's system settings page through
                        // AndPermission so that permanently denied permissions can be turned on
                        // there.
                        AndPermission.with(this)
                                .runtime()
                                .setting()
                                .start(10000)
                    }
        }
        // The !! holds because the field was assigned just above whenever it was null.
        mSettingDialog!!.show()
    }

    private fun showAskPermissionDialog() {
        if (mAskPermissionDialog == null) {
            // Confirm repeats the full runtime request, so the user can go round the system prompt
            // again until granting or choosing not to be asked again.
            mAskPermissionDialog =
                    PermissionDialog(mActivity)
                            .createDialog(2)
                            .setCancelListener {
                            }
                            .setConfirmListener { requestPermission() }
        }
        mAskPermissionDialog!!.show()
    }

    /**
     * Declared after the methods that use it but initialized at construction, before any click can
     * reach requestPermission.
     */
    private val mPermissions = arrayOf(
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE
    )

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 扫描二维码处理
        if (requestCode == 20000 && data != null) {
            // Text from the scanner's "codedContent" extra; it may be null, which isPortalUrl
            // rejects before parsing.
            val content = data.getStringExtra("codedContent")
            // Only codes that pass isPortalUrl open a page. Any other scanned content is ignored.
            if (isPortalUrl(content)) {
                WebViewActivity.startWebActivity(content, mActivity)
            }
        }
    }

    /**
     * Returns true only when the scanned text parses to an http or https URI whose host is
     * practice-portal.example or ends in .practice-portal.example, ignoring case. Null text or a
     * value with no host (plain text such as "abc") gives false. The leading dot matters:
     * "a.practice-portal.example" passes but "xpractice-portal.example" does not.
     */
    private fun isPortalUrl(content: String?): Boolean {
        val uri = Uri.parse(content ?: return false)
        // The scheme check ignores case, so "HTTPS" passes, while any other scheme such as file or
        // javascript fails here before the host is read.
        if (!"https".equals(uri.scheme, ignoreCase = true) && !"http".equals(uri.scheme, ignoreCase = true)) return false
        val host = uri.host ?: return false
        return host.equals("practice-portal.example", ignoreCase = true) ||
                host.endsWith(".practice-portal.example", ignoreCase = true)
    }


}
