/*
 * Runs the seat-picking screen. It reads the show, performance and ticket type from the intent,
 * asks the view model for the seat list, and on success draws the grid through a SeatTable whose
 * checker answers from the loaded seats. Picked seats collect in the seats field, which feeds the
 * horizontal strip, the running total kept as text in sumPrice, and the order-detail popup. The
 * popup and the button listeners are only built after a successful load, so the popup code relies
 * on createDialog having run first. EventBus registration lets payment and ticket-grab events
 * close the screen.
 */
package com.solvomex.bayareamsg.ui.find.show

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cwh.mvvm_base.base.Result
import com.cwh.mvvm_base.base.Status
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.view.BaseActivity
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.cwh.mvvm_base.utils.LogUtils
import com.cwh.mvvm_base.utils.ToastUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Area
import com.solvomex.bayareamsg.model.Performance
import com.solvomex.bayareamsg.model.Seat
import com.solvomex.bayareamsg.model.Show
import com.solvomex.bayareamsg.model.TicketType
import com.solvomex.bayareamsg.model.event.GrabTicketsSuccessEvent
import com.solvomex.bayareamsg.model.event.WeChatPayEvent
import com.solvomex.bayareamsg.utils.HandlerContentType
import com.solvomex.bayareamsg.widget.RPToolbar
import com.solvomex.bayareamsg.widget.SeatTable
import com.solvomex.bayareamsg.widget.smartpopupwindow.SmartPopupWindow

import java.math.BigDecimal

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SelectSeatActivity : BaseActivity<ShowDetailsViewModel, ViewDataBinding>() {
    override val mViewModel: ShowDetailsViewModel by viewModels()
    private var show: Show? = null
    private var performance: Performance? = null
    private var ticket: TicketType? = null
    private var seatAdapter: SeatAdapter? = null
    /**
     * Assigned in createDialog. The listeners that use it are attached only after that call, so
     * they never see it unassigned.
     */
    private lateinit var smartPopupWindow: SmartPopupWindow
    /**
     * Selected seats in the order they were picked. Each entry is the same Seat object as in the
     * loaded list, with its unitPrice set when it is checked.
     */
    private var seats: MutableList<Seat> = mutableListOf()
    private lateinit var orderDetailBottomView: View
    private lateinit var sumView: TextView
    private lateinit var orderRv: RecyclerView
    /**
     * Created on the first popup opening, from a copy of the selection; later openings refresh it
     * with setNewData.
     */
    lateinit var seatDetailAdapter: SeatDetailAdapter

    override fun createLoadTipDialog() {
        mLoadingDialog = LoadingDialog(this)
    }

    override fun initDataAndView() {
        // Must be paired with the unregister in onDestroy; the two @Subscribe methods receive
        // events only while this instance is registered.
        EventBus.getDefault().register(this)
        RPToolbar.newBuilder(findViewById<Toolbar>(R.id.mToolbar))
                .setBackImgClickListener { onBackPressed() }
                .setBackIconIsShow(true)
                .setToolBarTitle("选座")
        // A color of 0 is fully transparent.
        findViewById<View>(R.id.mToolbar).setBackgroundColor(0)
        // Window.statusBarColor only exists from API 21 (LOLLIPOP).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = resources.getColor(R.color.color_F3F6F9)
        }
        show = intent.getParcelableExtra("data")
        ticket = intent.getParcelableExtra("ticket")
        if (show != null) findViewById<TextView>(R.id.mTvTitle).text = show!!.name
        performance = intent.getParcelableExtra("performance")
        // The seat request needs the performance's xid and placeid plus the ticket's xid. Without
        // either extra no request is sent, so the observer never builds the grid or wires the
        // buttons.
        if (performance != null && ticket != null) {
            mViewModel.getSeatList(performance!!.xid, performance!!.placeid, ticket!!.xid)
        } else {
            ToastUtils.showToast(this, "bean is null")
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun weChatPay(event: WeChatPayEvent) {

        LogUtils.d("weChatPay", "code:${event.code}; msg:${event.msg}")
        // Codes 0 and -2 close the screen; any other code is only logged.
        when (event.code) {
            0, -2 -> finish()
            else -> {
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun grabTicketsSuccess(event: GrabTicketsSuccessEvent) {
        finish()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_select_seat
    }

    override fun getMViewModelVariableId(): Int {
        return -1
    }

    override fun initViewObserver() {
        super.initViewObserver()
        // Only a SUCCESS result with non-null data builds the screen. setSeatView, createDialog
        // and initClickListener run in this order because the click handlers use the popup that
        // createDialog creates.
        mViewModel.mSeatList.observe(this, Observer<Result<Area<Seat>>> { result ->
            when (result.status) {
                Status.SUCCESS -> {
                    result.data?.let {
                        setSeatView(it)
                        createDialog()
                        initClickListener()
                    }
                }
                else -> {
                }
            }
        })
    }

    private fun initClickListener() {
        findViewById<TextView>(R.id.orderDetail).click {
            showSmartPopupWindow()
        }
        findViewById<TextView>(R.id.mSubmit).click {
            if (seats.isEmpty()) ToastUtils.showToast(this, "请选择座位")
            else {
                if (seats.isNotEmpty()) {
                    val list = arrayListOf<Seat>()
                    list.addAll(seats)//创建新对象，预防修改
                    // The total is the sumPrice text parsed as a Double, so it must still hold the
                    // decimal string written by addSeat or removeSeat.
                    HandlerContentType.startActivity(this, show!!, performance!!, ticket!!, list, findViewById<TextView>(R.id.sumPrice).text.toString().toDouble())
                }
            }
        }

    }

    private fun showSmartPopupWindow() {
        //显示SmartPopupWindow
        if (smartPopupWindow.isShowing) {
            smartPopupWindow.dismiss()
        } else {
            if (seats.isEmpty()) {
                ToastUtils.showToast(this, "请选择座位")
            } else {
                // The first opening builds the adapter and shows the popup inside setSeatDetail.
                // Later openings show first, then refresh the list.
                if (!::seatDetailAdapter.isInitialized) {
                    setSeatDetail(seats)
                } else {
                    smartPopupWindow.showAtAnchorView(findViewById<RelativeLayout>(R.id.free), 1, 0)
                    seatDetailAdapter.setNewData(seats)
                    // setOrderDetail picks its arrow from isShowing, so it runs after the popup is
                    // shown.
                    setOrderDetail()
                }
            }
        }
    }


    private fun setSeatView(it: Area<Seat>) {
        // This local shadows the field. Inside the checker, seats means the full loaded list,
        // while addSeat and removeSeat work on the selection.
        val seats = it.list
        // Coordinates start at zero, so a maxx of 9 gives 10 columns.
        val row = it.maxy + 1
        val col = it.maxx + 1
        findViewById<SeatTable>(R.id.seatView).screenName = "舞台"
        // Integer.MAX_VALUE leaves no practical cap on how many seats can be picked.
        findViewById<SeatTable>(R.id.seatView).maxSelected = Integer.MAX_VALUE
        // The submit text stays dimmed until a seat is added.
        findViewById<TextView>(R.id.mSubmit).setTextColor(Color.parseColor("#55FFFFFF"))
        findViewById<SeatTable>(R.id.seatView).setData(row, col)
        findViewById<SeatTable>(R.id.seatView).seatChecker = object : SeatTable.SeatChecker {
            // Each query is a linear scan of the loaded list; y is matched to the row and x to the
            // column. A status of 100 reports the seat as sold.
            override fun isSold(row: Int, column: Int): Boolean {
                seats.forEach {
                    if (it.x == column && it.y == row && it.status == 100) {
                        return true
                    }
                }
                return false
            }

            // A status of 1 reports the seat as invalid.
            override fun isInvalid(row: Int, column: Int): Boolean {
                seats.forEach {
                    if (it.x == column && it.y == row && it.status == 1) {
                        return true
                    }
                }
                return false
            }

            override fun checked(row: Int, column: Int) {
                for (i in seats.indices) {
                    if (seats[i].x == column && seats[i].y == row) {
                        // The price is stamped at selection time from the ticket's cashprice, so
                        // every picked seat has the same unit price.
                        seats[i].unitPrice = ticket!!.cashprice
                        addSeat(seats[i])
                    }
                }
            }

            override fun unCheck(row: Int, column: Int) {
                for (i in seats.indices) {
                    if (seats[i].x == column && seats[i].y == row) {
                        removeSeat(seats[i])
                    }
                }
            }

            override fun checkedSeatTxt(row: Int, column: Int): Array<String?>? {
                return null
            }

            // Cells with no entry in the loaded list report no seat.
            override fun hasSeat(row: Int, column: Int): Boolean {
                seats.forEach {
                    if (it.x == column && it.y == row) {
                        return true
                    }
                }
                return false
            }
        }
    }

    fun addSeat(data: Seat) {
        // An empty list here means this is the first seat, so the strip and its divider become
        // visible.
        if (seats.isEmpty()) {
            findViewById<View>(R.id.line).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.recyclerview).visibility = View.VISIBLE
        }
        seats.add(data)


        findViewById<TextView>(R.id.mSubmit).setTextColor(Color.parseColor("#FFFFFFFF"))

        // The total is rebuilt from every selected seat, using decimal strings to avoid binary
        // rounding. Two seats at 180.5 give 0.00 + 180.50 + 180.5 = 361.00, shown as "361.00".
        var decimal = BigDecimal("0.00")


        for (x in seats) {
            decimal = decimal.add(BigDecimal(x.unitPrice.toString()))
        }
        findViewById<TextView>(R.id.sumPrice).setText(decimal.toPlainString())


        // The adapter is created once with the live selection list; later additions only call
        // setNewData.
        if (seatAdapter == null) {
            val manager = LinearLayoutManager(this)
            manager.orientation = LinearLayoutManager.HORIZONTAL
            findViewById<RecyclerView>(R.id.recyclerview).layoutManager = manager
            seatAdapter = SeatAdapter(this, seats)
            findViewById<RecyclerView>(R.id.recyclerview).adapter = seatAdapter
            // SeatTable.removeChooseSeat takes the row (y) first, then the column (x).
            seatAdapter!!.onItemDeleteClick = { _, item ->
                removeSeat(item)
                //取消座位，也需要同步更新SeatTable
                findViewById<SeatTable>(R.id.seatView).removeChooseSeat(item.y, item.x)
            }
        } else {
            seatAdapter!!.setNewData(seats)
        }

    }

    fun removeSeat(data: Seat) {
        // Works from the displayed total rather than a sum, subtracting the matched seat's price:
        // 361.00 − 180.5 gives 180.50.
        var or = BigDecimal(findViewById<TextView>(R.id.sumPrice).text.toString())
        for (i in seats.indices) {
            // Seats are matched by coordinates, and only the first match is removed. The method
            // returns at once, so removing an item mid-loop never shifts a later index. If nothing
            // matches, the list and total stay unchanged.
            if (seats[i].x == data.x && seats[i].y == data.y) {
                var decimal = BigDecimal(seats[i].unitPrice.toString())
                val subtract = or.subtract(decimal)
                seats.removeAt(i)
                findViewById<TextView>(R.id.sumPrice).setText(subtract.toPlainString())
                seatAdapter!!.setNewData(seats)


                // Emptying the selection hides the strip and dims the submit text again, as on
                // first load.
                if (seats.isEmpty()) {
                    findViewById<View>(R.id.line).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.recyclerview).visibility = View.GONE
                    findViewById<TextView>(R.id.mSubmit).setTextColor(Color.parseColor("#55FFFFFF"))

                }
                return
            }
        }
    }

    private fun createDialog() {
        orderDetailBottomView = layoutInflater.inflate(R.layout.dialog_order_detail, null)
        // The cancel button and the mask area both dismiss the popup.
        orderDetailBottomView.findViewById<View>(com.touchtv.nanshan.R.id.cancel)?.click {
            smartPopupWindow.dismiss()
        }
        sumView = orderDetailBottomView.findViewById(R.id.sum)
        orderRv = orderDetailBottomView.findViewById(R.id.orderRv)
        orderDetailBottomView.findViewById<View>(R.id.rl_mask).click {
            smartPopupWindow.dismiss()
        }

        smartPopupWindow = SmartPopupWindow.Builder
                .build(this, orderDetailBottomView)
                .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .createPopupWindow()
        // Dismissing by any path refreshes the sum and flips the arrow back.
        smartPopupWindow.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                setOrderDetail()
            }
        })
    }

    private fun setOrderDetail() {
        val draw: Drawable?
        if (smartPopupWindow.isShowing) {
            //下拉
            draw = resources.getDrawable(R.mipmap.icon_black)
        } else {
            //弹起
            draw = resources.getDrawable(R.mipmap.icon_black_up)
        }
        // The popup shows the same total as sumPrice, followed by the 元 suffix.
        sumView.text = "${findViewById<TextView>(R.id.sumPrice).text}元"
        // setCompoundDrawables draws with the drawable's own bounds, so they are set explicitly
        // from the dimension resources.
        draw!!.setBounds(
                0,
                0,
                resources.getDimension(R.dimen.dp_5).toInt(),
                resources.getDimension(R.dimen.dp_4).toInt()
        )
        findViewById<TextView>(R.id.orderDetail).setCompoundDrawables(null, null, draw, null)

    }

    private fun setSeatDetail(seats: List<Seat>) {
        if (seats.isNotEmpty()) {
            // A copy, so later changes to the selection reach the popup only through setNewData.
            seatDetailAdapter = SeatDetailAdapter(this, seats.toMutableList())
            orderRv.layoutManager = LinearLayoutManager(this)
            orderRv.adapter = seatDetailAdapter
            smartPopupWindow.showAtAnchorView(findViewById<RelativeLayout>(R.id.free), 1, 0)
            setOrderDetail()
        }

    }
}
