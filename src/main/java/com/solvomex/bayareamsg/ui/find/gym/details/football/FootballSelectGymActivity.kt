/*
 * Lets the user pick football pitch time slots for one gym, with one tab and one
 * FootballSelectGymFragment per GYMType from the intent. The fragments report picks through
 * EventBus events, and the seat handlers add them to, or remove them from, the shared seats list.
 * After each change, setRecyclerView redraws the chosen slots, the total price and the submit
 * button. Switching tabs clears the selection. Submitting either checks the user's coupons first,
 * when the selected type's paytype is 1, or goes straight to the football confirm screen with gym,
 * project, date and seats.
 */
package com.solvomex.bayareamsg.ui.find.gym.details.football

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.androidkun.xtablayout.XTabLayout
import com.cwh.mvvm_base.base.Status
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.view.BaseActivity
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.cwh.mvvm_base.utils.LogUtils
import com.cwh.mvvm_base.utils.ToastUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.GYM
import com.solvomex.bayareamsg.model.GYMDate
import com.solvomex.bayareamsg.model.GYMProject
import com.solvomex.bayareamsg.model.GYMType
import com.solvomex.bayareamsg.model.GymSeat
import com.solvomex.bayareamsg.model.event.GrabTicketsSuccessEvent
import com.solvomex.bayareamsg.model.event.WeChatPayEvent
import com.solvomex.bayareamsg.model.event.seat.AddSeatEvent
import com.solvomex.bayareamsg.model.event.seat.CheckDateEvent
import com.solvomex.bayareamsg.model.event.seat.ClearSeatEvent
import com.solvomex.bayareamsg.model.event.seat.CreateSeesionOrderSuccessEvent
import com.solvomex.bayareamsg.model.event.seat.ReAddSeatEvent
import com.solvomex.bayareamsg.model.event.seat.RemoveSeatEvent
import com.solvomex.bayareamsg.ui.find.gym.session.NeedInfoDialog
import com.solvomex.bayareamsg.utils.HandlerContentType
import com.solvomex.bayareamsg.widget.RPToolbar
import com.solvomex.bayareamsg.widget.smartpopupwindow.SmartPopupWindow
import com.solvomex.bayareamsg.widget.viewpager.IndicatorViewAdapter

import kotlinx.android.synthetic.main.activity_select_gym.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FootballSelectGymActivity : BaseActivity<FootballSessionViewModel, ViewDataBinding>() {
    override val mViewModel: FootballSessionViewModel by viewModels()

    /**
     * One fragment per GYMType, in list order, so each index matches the tab and pager position.
     */
    private val fragmentList = arrayListOf<Fragment>()

    /**
     * Position of the page last selected in the pager, set in onPageSelected.
     */
    var currentIndex = 0

    /**
     * Slots chosen so far, shared by all tabs. Only the EventBus seat handlers change it, and it
     * is cleared whenever a tab is selected, so it never mixes slots from two types.
     */
    private val seats = mutableListOf<GymSeat>()

    /**
     * Created on the first setRecyclerView call and reused afterwards.
     */
    private var footBallSelectAdapter: FootBallSelectAdapter? = null

    private lateinit var sumView: TextView

    private lateinit var orderRv: RecyclerView

    private lateinit var smartPopupWindow: SmartPopupWindow

    private lateinit var orderDetailBottomView: View
    private lateinit var seatDetailAdapter: FootballSeatDetailAdapter

    /**
     * True when the selected GYMType has paytype 1. It decides whether submit runs the coupon
     * check first.
     */
    var paytype = false

    var gym: GYM? = null

    var project: GYMProject? = null

    /**
     * Set only by CheckDateEvent. Submit force-unwraps it, so a date event must arrive before
     * confirming.
     */
    var gymDate: GYMDate? = null

    private var mNoCoponDialog: NoCoponDialog? = null

    private var needInfoDialog: NeedInfoDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_select_gym
    }

    override fun createLoadTipDialog() {
        mLoadingDialog = LoadingDialog(this)
    }

    override fun getMViewModelVariableId(): Int {
        return -1
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Registering comes first so sticky seat events reach this activity. createSeatPop must run
     * before initTabAndViewPager, because selecting the first tab runs clearSeats and then
     * setRecyclerView, which writes the lateinit sumView.
     */
    override fun initDataAndView() {
        EventBus.getDefault().register(this)
        val mToolbar = findViewById<Toolbar>(R.id.mToolbar)
        RPToolbar.newBuilder(mToolbar).setBackImgClickListener {
            onBackPressed()
        }
            .setBackIconIsShow(true)
            .setToolBarTitle("选择场次")

        // The activity requires this extra, because the list is force-unwrapped below.
        val list = intent.getParcelableArrayListExtra<GYMType>("list")

        createSeatPop()

        initTabAndViewPager(list!!)

        initClickListener()

    }

    /**
     * Builds the order-detail popup once. The cancel button and the mask both dismiss it, and
     * dismissing resets the arrow icon.
     */
    private fun createSeatPop() {
        orderDetailBottomView = layoutInflater.inflate(R.layout.dialog_order_detail, null)

        orderDetailBottomView!!.findViewById<View>(R.id.cancel)?.click {
            smartPopupWindow!!.dismiss()
        }

        sumView = orderDetailBottomView.findViewById<TextView>(R.id.sum)

        orderRv = orderDetailBottomView.findViewById<RecyclerView>(R.id.orderRv)

        val mask = orderDetailBottomView!!.findViewById<View>(R.id.rl_mask)
        mask.click { smartPopupWindow!!.dismiss() }

        smartPopupWindow =
            SmartPopupWindow.Builder.build(this, orderDetailBottomView!!).setSize(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
                .createPopupWindow()
        smartPopupWindow.setOnDismissListener {
            setSeatDetailIcon()
        }
    }

    /**
     * Toggles the popup. On the first open, setSeatDetailPop creates the adapter. Later opens
     * reuse that adapter and hand it the current seats.
     */
    private fun showSeatPop() {
        if (smartPopupWindow.isShowing) {
            smartPopupWindow.dismiss()
        } else {
            if (!::seatDetailAdapter.isInitialized)
                setSeatDetailPop(seats)
            else {
                smartPopupWindow.showAtAnchorView(free, 1, 0)
                seatDetailAdapter.setNewData(seats)
                setSeatDetailIcon()
            }
        }
    }

    /**
     * Shows icon_black while the popup is open and icon_black_up when it is closed. setBounds is
     * required because setCompoundDrawables draws the drawable at its own bounds, here dp_5 by
     * dp_4.
     */
    private fun setSeatDetailIcon() {
        val drawable =  if (smartPopupWindow.isShowing){
            resources.getDrawable(R.mipmap.icon_black)
        }else{
            resources.getDrawable(R.mipmap.icon_black_up)
        }
        drawable.setBounds(
            0,
            0,
            resources.getDimension(R.dimen.dp_5).toInt(),
            resources.getDimension(R.dimen.dp_4).toInt()
        )
        orderDetail.setCompoundDrawables(null, null, drawable, null)
    }

    /**
     * With no seats this returns without creating the adapter or showing the popup, so the next
     * tap tries the first-open path again.
     */
    private fun setSeatDetailPop(it: MutableList<GymSeat>) {
        if (it.isEmpty()) {
            return
        }
        // The adapter gets a copy of the list, not the seats list itself.
        seatDetailAdapter = FootballSeatDetailAdapter(this, it.toMutableList())
        orderRv.layoutManager = LinearLayoutManager(this)
        orderRv.adapter = seatDetailAdapter
        smartPopupWindow.showAtAnchorView(free, 1, 0)
        setSeatDetailIcon()
    }

    private fun initClickListener() {
        orderDetail.click {
            showSeatPop()
        }
        need.click {
            showNeedInfoDialog()
        }
        // gym and project are read here, before any submit click can use them, and are
        // force-unwrapped when confirming.
        gym = intent.getParcelableExtra("gym")
        project = intent.getParcelableExtra("project")
        mSubmit.click {

            // In the coupon path, the result arrives through mUserCouponListEvent and is handled
            // in initViewObserver.
            if (paytype){
                mViewModel.getUserCouponList(100,1,100)
            }else{
                // The direct path needs at least one chosen slot.
                if (seats.size < 1) {
                    ToastUtils.showToast(this, "请选择场次")
                    return@click
                }
                HandlerContentType.startFootballConfirmActivity(this,gym!!,project!!,gymDate!!,seats,false)
            }



        }
    }

    /**
     * The dialog is built once, with the attention text from the intent, and reused on later taps.
     */
    private fun showNeedInfoDialog() {
        val attention = intent.getStringExtra("attention")
        if (null == needInfoDialog) {
            needInfoDialog = NeedInfoDialog(attention)
            needInfoDialog!!.attention = attention
            needInfoDialog!!.isCanCancel = true
        }
        needInfoDialog!!.show(supportFragmentManager, needInfoDialog!!.javaClass.simpleName)
    }

    /**
     * Created on first use and shown again on each call.
     */
    private fun showNoCoponDialog(){
        if (null == mNoCoponDialog) {
            mNoCoponDialog = NoCoponDialog(this)
        }
        mNoCoponDialog?.show()
    }

    /**
     * Only SUCCESS is handled; other statuses do nothing. The confirm screen opens with true only
     * if some returned coupon has the same couponxid as the first chosen seat. For example, if
     * seats[0] has couponxid A and the coupons are B and A, the loop matches on the second coupon.
     * A null or empty coupon list shows the no-coupon dialog instead.
     */
    override fun initViewObserver() {
        mViewModel.mUserCouponListEvent.observe(this, Observer {
            when (it.status) {
                Status.SUCCESS -> {
                    val data = it.data
                    var isHavaCopon = false
                    if (data.isNullOrEmpty()) {
                        showNoCoponDialog()
                    } else {
                        for (copon in data){
                            if (seats[0].couponxid == copon.couponxid){
                                isHavaCopon = true
                                break
                            }
                        }
                        if (isHavaCopon){
                            HandlerContentType.startFootballConfirmActivity(this,gym!!,project!!,gymDate!!,seats,true)
                        }else{
                            showNoCoponDialog()
                        }

                    }
                }
            }
        })

    }

    /**
     * An empty list adds no tabs or pages and sets no pager adapter.
     */
    private fun initTabAndViewPager(list: List<GYMType>) {
        if (list.isEmpty()) {
            return
        }
        val extid = intent.getStringExtra("extid")
        val projectid = intent.getStringExtra("projectid")
        val date = intent.getStringExtra("date")
        val size = list.size
        for (index in 0 until size) {
            val newTab = titleIndicator.newTab()
            newTab.setText(list[index].name)
            titleIndicator.addTab(newTab)
            // This local paytype is the raw value passed to the fragment, not the boolean field.
            val paytype = list[index].paytype
            fragmentList.add(
                FootballSelectGymFragment(
                    extid,
                    projectid,
                    date,
                    paytype
                )
            )
        }
        // A tab selection moves the pager, drops all chosen slots and recomputes the paytype flag
        // for that type.
        titleIndicator.addOnTabSelectedListener(object :XTabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: XTabLayout.Tab) {
                contentViewPager.currentItem = tab.position
                clearSeats(ClearSeatEvent())
                paytype = list[tab.position].paytype == 1
            }

            override fun onTabUnselected(tab: XTabLayout.Tab) {
            }

            override fun onTabReselected(tab: XTabLayout.Tab) {
            }
        })
        contentViewPager.adapter = IndicatorViewAdapter(
            supportFragmentManager,
            fragmentList
        )
        // Keeps every fragment alive, so each tab's state survives switching.
        contentViewPager.offscreenPageLimit = list.size

        contentViewPager.setCanScroll(false)
        contentViewPager.addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Keeps the tab, currentIndex and the paytype flag in line with the visible page.
            override fun onPageSelected(position: Int) {
                currentIndex = position
                titleIndicator?.getTabAt(position)?.select()
                paytype = list[position].paytype == 1
            }

        })
        // The starting position comes from the postion extra, defaulting to 0. getOrNull makes an
        // out-of-range position give paytype false instead of throwing.
        val postion = intent.getIntExtra("postion", 0)
        contentViewPager.currentItem = postion
        titleIndicator.getTabAt(postion)?.select()
        paytype = list.getOrNull(postion)?.paytype == 1

    }

    /**
     * Sticky, so an event posted before registration is delivered on register. It resets the bar
     * to its empty state: submit disabled at alpha 0.7 and the seat strip hidden.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun clearSeats(event: ClearSeatEvent) {
        LogUtils.d("SeatEvent", "ClearSeatEvent")
        seats.clear()
        mSubmit.isEnabled = false
        mSubmit.alpha = 0.7f
        seatLayout.visibility= View.GONE
        mSubmit.text = "请选择场次"
        setRecyclerView(seats)
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun removeSeats(it: RemoveSeatEvent) {
        LogUtils.d("SeatEvent", "removeSeats")
        for (seat in seats){
            if (it.seat.timeid == seat.timeid && it.seat.placeid == seat.placeid){
                seats.remove(seat)
                break
            }
        }
        if (seats.size == 0) {
            mSubmit.isEnabled = false
            mSubmit.alpha = 0.7f
            mSubmit.text = "请选择场次"
            seatLayout.visibility= View.GONE
        } else {
            mSubmit.isEnabled = true
            mSubmit.alpha = 1.0f
            mSubmit.text = "确认订场"
            seatLayout.visibility= View.VISIBLE
        }
        setRecyclerView(seats)
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun reAddSeats(it: ReAddSeatEvent) {
        LogUtils.d("SeatEvent", "reAddSeats")
        seats.clear()
        seats.add(it.seat)
        if (seats.size == 0) {
            mSubmit.isEnabled = false
            mSubmit.alpha = 0.7f
            mSubmit.text = "请选择场次"
            seatLayout.visibility= View.GONE
        } else {
            mSubmit.isEnabled = true
            mSubmit.alpha = 1.0f
            mSubmit.text = "确认订场"
            seatLayout.visibility= View.VISIBLE
        }
        setRecyclerView(seats)
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun addSeats(it: AddSeatEvent) {
        LogUtils.d("SeatEvent", "addSeats")
        seats.add(it.seat)
        if (seats.size == 0) {
            mSubmit.isEnabled = false
            mSubmit.alpha = 0.7f
            mSubmit.text = "请选择场次"
            seatLayout.visibility= View.GONE
        } else {
            mSubmit.isEnabled = true
            mSubmit.alpha = 1.0f
            mSubmit.text = "确认订场"
            seatLayout.visibility= View.VISIBLE
        }
        setRecyclerView(seats)
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun checkcDate(it: CheckDateEvent) {
        gymDate = it.date
    }


    /**
     * Gives the adapter a fresh copy, so later changes to seats only show up on the next call. The
     * total is the sum of unitprice; for example, 80.0 and 120.0 give 200.0, shown as 200.0 in
     * sumMoney and with the yuan suffix in the popup. orderDetail stays hidden while the total is
     * 0.
     */
    private fun setRecyclerView(data: MutableList<GymSeat>) {
        if (footBallSelectAdapter == null) {
            val layoutManager = LinearLayoutManager(this)
            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
            seatRecyclerView.layoutManager = layoutManager
            footBallSelectAdapter =
                FootBallSelectAdapter(this, data.toMutableList())
            seatRecyclerView.adapter = footBallSelectAdapter
        } else {
            footBallSelectAdapter!!.setNewData(data.toMutableList())
        }

        var sum = 0.0
        for (seat in data) {
            sum += seat.unitprice
        }
        orderDetail.visibility = if (sum > 0) View.VISIBLE else View.GONE
        sumMoney.text = sum.toString()
        sumView.text = "$sum" + "元"
    }

    /**
     * Closes the screen when the code is -2 or 0. Any other code, or null, is ignored. Unlike the
     * seat events this is not sticky, so only events posted while registered arrive.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun weChatPay(event: WeChatPayEvent) {
        LogUtils.d("weChatPay", "code:" + event.code + "; msg:" + event.msg)
        event.code?.let {
            when (it) {
                -2, 0 -> finish()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun createSeesionOrderSuccess(event: CreateSeesionOrderSuccessEvent) {
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun grabTicketsSuccess(event: GrabTicketsSuccessEvent) {
        finish()
    }

    /**
     * Every start, including a return from the confirm screen, begins with an empty selection.
     */
    override fun onStart() {
        super.onStart()
        clearSeats(ClearSeatEvent())
    }

}
