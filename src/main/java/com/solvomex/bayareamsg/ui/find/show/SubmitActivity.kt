/*
 * Shows the order confirmation screen for a show purchase and takes it through order creation,
 * payment and confirmation. initDataAndView reads the show, ticket type, performance and an
 * optional seat list from the launching Intent and fills in the header. It computes the total
 * either as ticket price times quantity or as the sum of the seat prices. The text of the sumPrice
 * view then acts as shared state: a zero total hides the payment card, and once mCreateOrder
 * succeeds it goes straight to the success screen. Any other total starts a WeChat payment, whose
 * result comes back as a WeChatPayEvent and, on success, leads to confirmOrder and the paid
 * screen.
 */
package com.solvomex.bayareamsg.ui.find.show

import android.content.Intent
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.annotation.RequiresApi
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cwh.mvvm_base.base.Status
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.view.BaseActivity
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.cwh.mvvm_base.utils.DisplayUtils
import com.cwh.mvvm_base.utils.LogUtils
import com.cwh.mvvm_base.utils.RegexConstants
import com.cwh.mvvm_base.utils.ToastUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.api.H5Address
import com.solvomex.bayareamsg.bean.PostOrderInfo
import com.solvomex.bayareamsg.model.Performance
import com.solvomex.bayareamsg.model.Seat
import com.solvomex.bayareamsg.model.Show
import com.solvomex.bayareamsg.model.TicketType
import com.solvomex.bayareamsg.model.event.GrabTicketsSuccessEvent
import com.solvomex.bayareamsg.model.event.WeChatPayEvent
import com.solvomex.bayareamsg.ui.myservice.order.OrderDetailActivity
import com.solvomex.bayareamsg.ui.webview.WebViewActivity
import com.solvomex.bayareamsg.utils.GlideUtils
import com.solvomex.bayareamsg.utils.OnlinePayUtils
import com.solvomex.bayareamsg.utils.SPUtils
import com.solvomex.bayareamsg.widget.smartpopupwindow.SmartPopupWindow
import com.zyp.cardview.YcCardView
import java.math.BigDecimal
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SubmitActivity : BaseActivity<ShowDetailsViewModel, ViewDataBinding>() {
    override fun createLoadTipDialog() {
        mLoadingDialog = LoadingDialog(this)
    }

    override val mViewModel: ShowDetailsViewModel by viewModels()
    private var show: Show? = null
    private var ticket: TicketType? = null
    private lateinit var orderDetailBottomView: View
    private lateinit var smartPopupWindow: SmartPopupWindow
    private lateinit var sumView: TextView
    private lateinit var seatDetailAdapter: SeatDetailAdapter
    private lateinit var orderRv: RecyclerView
    /**
     * Starts at -1 and is replaced only in the no-seat branch, from the "quantity" extra, which
     * defaults to 1.
     */
    private var quantity: Int? = -1
    /**
     * Set only when mCreateOrder succeeds with data; the payment event handlers pass it on, so it
     * stays null until an order exists.
     */
    private var orderno: String? = null

    /**
     * Reads the extra again on every access instead of caching it, so the popup and
     * initDataAndView both see whatever the Intent holds.
     */
    private val seats: ArrayList<Seat>? get() = intent.getParcelableArrayListExtra("seats")

    override fun getLayoutId(): Int {
        return R.layout.activity_submit
    }

    override fun getMViewModelVariableId(): Int {
        return -1
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun initDataAndView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            DisplayUtils.setSystemUI(this, true)
        }
        findViewById<ImageView>(R.id.mImgBack).click {
            onBackPressed()
        }
        // Paired with the unregister in onDestroy; weChatPay is the subscriber that receives
        // payment results while this screen is alive.
        EventBus.getDefault().register(this)
        // Must run before anything reads smartPopupWindow, sumView or orderRv, which are lateinit
        // and would throw if read first.
        createDialog()
        initClickListener()
        show = intent.getParcelableExtra("data")
        show?.let { setInfo(it) }
        ticket = intent.getParcelableExtra("ticket")
        val performance = intent.getParcelableExtra<Performance>("performance")
        performance?.let { findViewById<TextView>(R.id.mTime).text = it.name }

        val seats = seats
        if (seats.isNullOrEmpty()) {
            findViewById<TextView>(R.id.mSeat).visibility = View.GONE
            findViewById<TextView>(R.id.orderDetail).visibility = View.GONE
            findViewById<TextView>(R.id.originalPrice).visibility = View.VISIBLE
            quantity = intent.getIntExtra("quantity", 1)
            // Going through toString keeps the decimal text of the double, so cashprice 12.5 with
            // quantity 3 gives "37.5". A missing "ticket" extra throws here.
            val sumPrice = ticket!!.cashprice.toString().toBigDecimal()
                    .multiply(quantity.toString().toBigDecimal()).toPlainString()
            // A free ticket such as 0.0 times 2 yields "0.0", which is shown as "0.00" so the
            // free-ticket checks below match it.
            findViewById<TextView>(R.id.sumPrice).text =
                if (sumPrice == "0" || sumPrice == "0.0") {
                    "0.00"
                } else {
                    sumPrice
                }
            //免票
            if (findViewById<TextView>(R.id.sumPrice).text == "0"
                || findViewById<TextView>(R.id.sumPrice).text == "0.00"
                || findViewById<TextView>(R.id.sumPrice).text == "0.0"
            ) {
                // For a free order the submit and title labels change and the payment card is
                // hidden, because no payment will follow.
                findViewById<TextView>(R.id.mSubmit).text = "提交订单"
                findViewById<TextView>(R.id.mTvTitle).text = "确认订单"
                findViewById<YcCardView>(R.id.payLL).visibility = View.GONE
            }
            if (ticket!!.unitprice == 0.0) {
                findViewById<TextView>(R.id.originalPrice).visibility = View.GONE
            }
            // The struck-through original price is unitprice times quantity with the currency
            // suffix, e.g. 20.0 times 3 gives "60.0元".
            findViewById<TextView>(R.id.originalPrice).text =
                ticket!!.unitprice.toString().toBigDecimal()
                    .multiply(quantity.toString().toBigDecimal()).toPlainString() + "元"
            findViewById<TextView>(R.id.originalPrice).apply {
                paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            }
        } else {
            // With seats, the total comes from the seat prices and the quantity extra is not read.
            setSeatInfo(seats)
            findViewById<TextView>(R.id.orderDetail).visibility = View.VISIBLE
            findViewById<TextView>(R.id.originalPrice).visibility = View.GONE
        }
    }

    private fun setInfo(data: Show) {
        GlideUtils.loadImage(this, data.smallimgurl, mIcon = findViewById(R.id.mIcon))
        findViewById<TextView>(R.id.type).text = data.tag
        // The seat badge appears only when isseat is exactly 1.
        findViewById<TextView>(R.id.isSeat).visibility = if (data.isseat == 1) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.mTitle).text = data.name
        findViewById<TextView>(R.id.mAddress).text = data.extname + " | " + data.address
        // 1: electronic ticket, 2: paper ticket, 3: scan code at entrance
        when (data.converttype) {
            1 -> {
                findViewById<TextView>(R.id.convertType).visibility = View.VISIBLE
                findViewById<TextView>(R.id.convertType).text = "电子票"
                findViewById<TextView>(R.id.ticketType).text = "电子票"
                findViewById<TextView>(R.id.tip).text = "支付场成功后无需领取纸质票，可凭电子二维码入场"
            }
            2 -> {
                findViewById<TextView>(R.id.convertType).visibility = View.VISIBLE
                findViewById<TextView>(R.id.convertType).text = "纸质票"
                findViewById<TextView>(R.id.ticketType).text = "纸质票"
                findViewById<TextView>(R.id.tip).text = "抢票成功后，需凭兑票二维码到指定位置兑换纸质票入场"
            }
            3 -> {
                findViewById<TextView>(R.id.convertType).visibility = View.VISIBLE
                findViewById<TextView>(R.id.convertType).text = "扫码入场"
                findViewById<TextView>(R.id.ticketType).text = "扫码入场"
            }
        }
    }

    /**
     * Joins the seat names, each followed by a space, and adds up their unit prices through their
     * string form.
     */
    private fun setSeatInfo(list: ArrayList<Seat>) {
        var s = ""
        // Starting at scale 2 keeps at least two decimals, so seats at 80.0 and 120.5 give
        // "200.50" and seats that are all free give "0.00".
        var sum = BigDecimal("0.00")
        for (i in list.indices) {
            s = s + list[i].name + " "
            sum = sum.add(BigDecimal(list[i].unitPrice.toString()))
        }
        findViewById<TextView>(R.id.mSeat).visibility = if (s.isNotEmpty()) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.mSeat).text = s
        val sumPrice = sum.toPlainString()
        findViewById<TextView>(R.id.sumPrice).text =
            if (sumPrice == "0" || sumPrice == "0.0") {
                "0.00"
            } else {
                sumPrice
            }
        findViewById<TextView>(R.id.orderDetail).visibility =
            if (sum.toDouble() == 0.0) View.GONE else View.VISIBLE
        //免票
        if (findViewById<TextView>(R.id.sumPrice).text == "0"
            || findViewById<TextView>(R.id.sumPrice).text == "0.00"
            || findViewById<TextView>(R.id.sumPrice).text == "0.0"
        ) {
            findViewById<TextView>(R.id.mSubmit).text = "提交订单"
            findViewById<YcCardView>(R.id.payLL).visibility = View.GONE
        }
    }

    /**
     * Builds the bottom popup once; both the cancel view and the mask dismiss it, and the seat
     * list is filled later by setSeatDetail.
     */
    private fun createDialog() {
        orderDetailBottomView =
            layoutInflater.inflate(R.layout.dialog_order_detail, null)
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
        // Refreshes the orderDetail arrow after each dismissal, because setOrderDetail picks its
        // icon from isShowing.
        smartPopupWindow.setOnDismissListener { setOrderDetail() }
        // Pre-fills the buyer name from the stored user info when there is any.
        SPUtils.getUserInfo()?.let {
            findViewById<TextView>(R.id.mEtName).text = it.truename
        }
    }

    /**
     * Must be called after the popup is shown or dismissed, since it reads isShowing to choose the
     * arrow icon. It also copies the current total into the popup.
     */
    private fun setOrderDetail() {
        val drawable: Drawable? =
            if (smartPopupWindow.isShowing) {
                resources.getDrawable(R.mipmap.icon_black)
            } else {
                resources.getDrawable(R.mipmap.icon_black_up)
            }
        sumView.text = "${findViewById<TextView>(R.id.sumPrice).text}元"
        // setCompoundDrawables uses the drawable's own bounds, so they are set explicitly here to
        // 5 by 4 dp.
        drawable!!.setBounds(
            0,
            0,
            resources.getDimension(R.dimen.dp_5).toInt(),
            resources.getDimension(R.dimen.dp_4).toInt()
        )
        findViewById<TextView>(R.id.orderDetail).setCompoundDrawables(null, null, drawable, null)
    }

    /**
     * First-time setup: creates the adapter and layout manager, shows the popup anchored to the
     * free view, then updates the arrow while the popup is showing.
     */
    private fun setSeatDetail(seats: List<Seat>?) {
        if (!seats.isNullOrEmpty()) {
            seatDetailAdapter = SeatDetailAdapter(this, seats.toMutableList())
            orderRv.layoutManager = LinearLayoutManager(this)
            orderRv.adapter = seatDetailAdapter
            smartPopupWindow.showAtAnchorView(findViewById<RelativeLayout>(R.id.free), 1, 0)
            setOrderDetail()
        }
    }

    private fun initClickListener() {
        findViewById<TextView>(R.id.orderDetail).click {
            showSmartPopupWindow()
        }
        findViewById<LinearLayout>(R.id.mAgreement).click {
            WebViewActivity.startWebActivity(
                H5Address.EXEMPTION_AGREEMENT,
                this,
                "购票服务协议"
            )
        }
        //提交订单
        findViewById<TextView>(R.id.mSubmit).click {
            // The phone number is checked for emptiness first and then against the simple mobile
            // pattern; either failure shows a toast and stops the submit.
            if (findViewById<EditText>(R.id.mEtPhone).text.toString().isEmpty()) {
                ToastUtils.showToast(this, "请输入手机号")
                return@click
            }
            if (!RegexConstants.match(
                    RegexConstants.REGEX_MOBILE_SIMPLE,
                    findViewById<EditText>(R.id.mEtPhone).text.toString()
                )
            ) {
                ToastUtils.showToast(this, "手机号错误，请重新输入")
                return@click
            }
            // The order body comes from the Intent; if it is absent, nothing is submitted and no
            // message is shown.
            val orderInfo = intent.getParcelableExtra<PostOrderInfo>("orderInfo")
            orderInfo?.truename = findViewById<TextView>(R.id.mEtName).text.toString()
            orderInfo?.mobile = findViewById<EditText>(R.id.mEtPhone).text.toString()
            orderInfo?.let { mViewModel.readyOrder(it) }
        }
        mViewModel.mCreateOrder.observe(this) {
            //返回订单号，或支付金额
            if (it.status == Status.SUCCESS) {
                // A success without data is ignored, so orderno stays unset.
                val data = it.data ?: return@observe
                orderno = data.orderno
                val sumPrice = findViewById<TextView>(R.id.sumPrice).text
                //免票
                if (sumPrice == "0" || sumPrice == "0.00" || sumPrice == "0.0") {
                    val intent = Intent(this, GrabTicketsSuccessActivity::class.java)
                    intent.putExtra("orderno", orderno)
                    intent.putExtra("memo", data.memo)
                    startActivity(intent)
                    // Announces the successful grab to any other EventBus subscribers before this
                    // screen closes.
                    EventBus.getDefault()
                        .post(GrabTicketsSuccessEvent("抢票成功"))
                    finish()
                } else {
                    //生成微信支付订单
                    OnlinePayUtils.weChatPay(data, this)
                }
            }
        }
        // Every emission, whatever its content, opens the paid screen with the current orderno and
        // closes this one.
        mViewModel.mConfirmOrder.observe(this) {
            LogUtils.d("confirmOrder", "observerEvent")
            val intent = Intent(this, PaySuccessActivity::class.java)
            intent.putExtra("orderno", orderno)
            startActivity(intent)
            finish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun weChatPay(event: WeChatPayEvent) {
        LogUtils.d("weChatPay", "code:" + event.code + "; msg:" + event.msg)
        // Codes -2 and -1 both open the order detail screen with different toasts; any code other
        // than -2, -1 or 0 is ignored.
        when (event.code) {
            -2 -> {
                ToastUtils.showToast(this, "支付取消")
                val intent = Intent(this, OrderDetailActivity::class.java)
                intent.putExtra("orderno", orderno)
                startActivity(intent)
                finish()
            }
            -1 -> {
                ToastUtils.showToast(this, "支付异常")
                val intent = Intent(this, OrderDetailActivity::class.java)
                intent.putExtra("orderno", orderno)
                startActivity(intent)
                finish()
            }
            0 -> {
                //支付成功
                orderno?.let { it1 -> mViewModel.confirmOrder(it1) }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Toggles the popup. When opening, it shows a toast and returns if there are no seats. The
     * first opening builds the adapter through setSeatDetail, and later openings reuse it with the
     * current seats.
     */
    private fun showSmartPopupWindow() {
        if (smartPopupWindow.isShowing) {
            smartPopupWindow.dismiss()
        } else {
            val seats = seats
            if (seats.isNullOrEmpty()) {
                ToastUtils.showToast(this, "请选择座位")
                return
            }
            if (!::seatDetailAdapter.isInitialized) {
                setSeatDetail(seats)
            } else {
                // The popup is shown before setOrderDetail runs so that the arrow matches the open
                // state.
                smartPopupWindow.showAtAnchorView(findViewById<RelativeLayout>(R.id.free), 1, 0)
                seatDetailAdapter.setNewData(seats)
                setOrderDetail()
            }
        }
    }
}
