/*
 * Runs a ticket-grabbing screen for one show. The Show arrives in the launching intent and fills
 * the header, then the view model is asked for its performances. The performance observer fills
 * the session list and auto-selects a performance, which triggers a ticket-type request. The
 * ticket-type observer picks a type with stock and sets the purchase cap maxNum. The add and
 * subtract buttons keep the count in mCurNum between 0 and maxNum and recompute prices, and submit
 * hands everything to HandlerContentType. The screen is registered with EventBus from setup until
 * onDestroy, and it closes itself on grab-success events or on WeChat pay codes 0 and -2.
 */
package com.solvomex.bayareamsg.ui.find.show

import android.content.Intent
import android.graphics.Paint
import android.view.View

import androidx.activity.viewModels
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.cwh.mvvm_base.base.Status
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.view.BaseActivity
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.cwh.mvvm_base.utils.DisplayUtils
import com.cwh.mvvm_base.utils.LogUtils
import com.cwh.mvvm_base.utils.ToastUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Performance
import com.solvomex.bayareamsg.model.Show
import com.solvomex.bayareamsg.model.TicketType
import com.solvomex.bayareamsg.model.event.GrabTicketsSuccessEvent
import com.solvomex.bayareamsg.model.event.WeChatPayEvent
import com.solvomex.bayareamsg.utils.GlideUtils
import com.solvomex.bayareamsg.utils.HandlerContentType

import java.math.BigDecimal

import kotlinx.android.synthetic.main.activity_grab_tickets.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

//抢票

class GrabTicketsActivity : BaseActivity<ShowDetailsViewModel, ViewDataBinding>() {

    override val mViewModel: ShowDetailsViewModel by viewModels()
    /**
     * Stays at Int.MAX_VALUE until setTicket or a ticket-type click overwrites it. The add button
     * disables itself once the count equals this value.
     */
    private var maxNum: Int = Integer.MAX_VALUE

    private var mSessionAdapter: SessionAdapter? = null            //场次
    private var mTicketAdapter: TicketTypeAdapter? = null            //票档
    private var show: Show? = null
    /**
     * The currently selected ticket type. It is null until ticket types load, and null again when
     * an empty list arrives. While it is null, the quantity buttons update no prices and submit
     * does nothing after its zero check.
     */
    private var data: TicketType? = null
    /**
     * The selected session. Seat selection needs it set, and submit force-unwraps it.
     */
    private var performance: Performance? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_grab_tickets
    }

    override fun getMViewModelVariableId(): Int {
        return -1
    }

    override fun createLoadTipDialog() {
        mLoadingDialog = LoadingDialog(this)
    }

    override fun initDataAndView() {
        // Needed for both @Subscribe handlers below to receive events. It is paired with the
        // unregister call in onDestroy.
        EventBus.getDefault().register(this)
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            DisplayUtils.setSystemUI(this, true)
        }

        mImgBack.click {
            onBackPressed()
        }

        // If no Show is passed under "data", the seat button gets no handler and setInfo never
        // runs, so no performances are requested and the lists stay empty.
        show = intent.getParcelableExtra("data")
        show?.let {
            mSelectSeat.click {
                // A tap is ignored until both a ticket type and a performance have been chosen.
                if (data != null && performance != null) {
                    val i = Intent(this, SelectSeatActivity::class.java)
                    i.putExtra("data", show)
                    i.putExtra("ticket", data)
                    i.putExtra("performance", performance)
                    startActivity(i)
                }
            }
            setInfo(show!!)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun weChatPay(event: WeChatPayEvent) {
        LogUtils.d("weChatPay", "code:" + event.code + "; msg:" + event.msg)
        // Only codes 0 and -2 close the screen. Any other code is just logged.
        when (event.code) {
            0, -2 -> {
                //finish
                finish()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun grabTicketsSuccess(event: GrabTicketsSuccessEvent) {
        //finish
        finish()
    }

    /**
     * The converttype label works like this: 1 shows e-ticket, 2 shows paper ticket, and 3 shows
     * scan-to-enter unless extype is -1, in which case `can` is shown instead. Any other value
     * leaves both views hidden because they are reset first.
     */
    private fun setInfo(data: Show) {
        need.visibility = if (data.isseat == 1) View.VISIBLE else View.GONE
        free.visibility = if (data.isseat == 0) View.VISIBLE else View.GONE
        GlideUtils.loadImage(this, data.smallimgurl ?: "", imageView = mIcon)
        type.text = data.tag
        mTitle.text = data.name
        mAddress.text = data.extname + " | " + data.address
        isSeat.visibility = if (data.isseat == 1) View.VISIBLE else View.GONE
        can.visibility = View.GONE
        convertType.visibility = View.GONE
        if (data.converttype == 1) {
            convertType.visibility = View.VISIBLE
            convertType.text = "电子票"
        } else if (data.converttype == 2) {
            convertType.visibility = View.VISIBLE
            convertType.text = "纸质票"
        } else if (data.converttype == 3) {
            if (data.extype == -1) {
                convertType.visibility = View.GONE
                can.visibility = View.VISIBLE
            } else {
                convertType.visibility = View.VISIBLE
                convertType.text = "扫码入场"
            }
        }

        // The quantity and submit handlers are installed before the performance request, so they
        // exist by the time ticket types arrive.
        setFreeBottom()
        mViewModel.getPerformance(data.xid)
    }


    /**
     * Both observers ignore every status except SUCCESS, so a failed load leaves the current lists
     * and buttons as they were.
     */
    override fun initViewObserver() {
        super.initViewObserver()
        mViewModel.mPerformance.observe(this, Observer {
            when (it.status) {
                Status.SUCCESS -> {
                    setSession(it.data)
                }
                else -> {
                }
            }
        })

        mViewModel.mTicketTypeList.observe(this, Observer {
            when (it.status) {
                Status.SUCCESS -> {
                    setTicket(it.data)
                }
                else -> {
                }
            }
        })
    }

    private fun setSession(it: List<Performance>?) {
        if (!it.isNullOrEmpty()) {
            val manager = GridLayoutManager(this, 1)
            manager.orientation = GridLayoutManager.VERTICAL
            mRvSession.layoutManager = manager

            //获取正在抢票
            performance = it[0]
            // This selects the first performance whose runstatus is 302 and marks it checked. For
            // example, statuses [301, 302, 302] select index 1. If none is 302, performance stays
            // it[0] unchecked, and the check below requests no ticket types.
            for (i in it.indices) {
                if (it[i].runstatus == 302) {
                    it[i].isCheck = true
                    performance = it[i]
                    break
                }
            }

            mSessionAdapter = SessionAdapter(this, it.toMutableList())
            mRvSession.adapter = mSessionAdapter
            // A tapped session becomes the performance and its ticket types are requested,
            // whatever its runstatus.
            mSessionAdapter?.onItemClick = { position: Int ->
                performance = it[position]
                mSessionAdapter?.notifyDataSetChanged()
                mViewModel.getTicketTypeList(it[position].xid)
            }

            //check 票类
            if (performance != null && performance?.runstatus == 302) {
                //抢票中
                val currentData = performance!!
                mViewModel.getTicketTypeList(currentData.xid)
            }
        }
    }

    private fun setTicket(it: List<TicketType>?) {

        if (!it.isNullOrEmpty()) {
            mRvTicket.visibility = View.VISIBLE
            mMaxNum.visibility = View.VISIBLE

            //设置默认选中第一个
            data = it[0]
            // The loop variable shadows the field, hence this.data. The first type with remaining
            // stock is chosen and checked. If all are sold out, data stays it[0] unchecked and the
            // sold-out branch below runs.
            for (data in it) {
                if (data.totalnum - data.salednum > 0) {
                    data.isCheck = true
                    this.data = data
                    break
                }
            }

            //check 票档
            val currentData = data!!
            // Sold out: the count row is hidden and both submit and seat selection are greyed out.
            if (currentData.totalnum - currentData.salednum <= 0) {
                //售罄
                maxNum = 0
                sumPrice.text = "0.00"
                numRl.visibility = View.GONE
                mSubmit.isEnabled = false
                mSubmit.alpha = 0.5f

                mSubmit.text = "确认抢票"
                //抢票入口也置灰
                mSelectSeat.isEnabled = false
                mSelectSeat.alpha = 0.5f
            } else {
                // The cap is the smaller of limitnum and the remaining stock, where limitnum -1
                // means no per-person limit. With total 100 and sold 90: limit 4 gives 4, limit 20
                // gives 10, and limit -1 gives 10 and hides the limit text.
                maxNum = if (currentData.limitnum < currentData.totalnum - currentData.salednum) {
                    if (currentData.limitnum == -1) {
                        //最大
                        mMaxNum.visibility = View.GONE
                        currentData.totalnum - currentData.salednum
                    } else
                        currentData.limitnum
                } else
                    currentData.totalnum - currentData.salednum

                sumPrice.text = "0.00"

                if (currentData.cashprice == 0.0) {
                    mSubmit.text = "确认抢票"
                } else {
                    mSubmit.text = "确认抢票"
                }
                numRl.visibility = View.VISIBLE
                // Submit stays disabled at count 0 and is enabled by the first add.
                mSubmit.isEnabled = false
                mSubmit.alpha = 0.5f

                mSelectSeat.isEnabled = true
                mSelectSeat.alpha = 1f
            }

            // Shows the raw limitnum. When it is -1, this view was hidden above.
            mMaxNum.text = "每人最多可购买${currentData.limitnum}张"
            mCurNum.text = "0"
            sub.isEnabled = false
            add.isEnabled = maxNum > 0
            // The original price is shown, struck through, only when it is non-zero and differs
            // from the cash price.
            unitprice.visibility =
                if (currentData.unitprice != 0.0 && currentData.cashprice != currentData.unitprice) View.VISIBLE else View.GONE
            unitprice.text = currentData.unitprice.toString() + "元"

            // The adapter and its click listener are created once. Later lists, for example after
            // switching sessions, go through setNewData, while the default selection above still
            // runs for every list.
            if (mTicketAdapter == null) {
                mRvTicket.layoutManager = LinearLayoutManager(this)
                mTicketAdapter = TicketTypeAdapter(this, it.toMutableList())
                mRvTicket.adapter = mTicketAdapter
                // Redoes the setup above for the tapped type: the count resets to 0 and maxNum is
                // recomputed from the same limitnum and remaining-stock rule, ending at 0 if sold
                // out.
                mTicketAdapter?.onItemClick = { position: Int, content: TicketType ->
                    mTicketAdapter?.notifyDataSetChanged()
                    data = content
                    maxNum = content.limitnum
                    if (content.cashprice == 0.0) {
                        mSubmit.text = "确认抢票"
                    } else {
                        mSubmit.text = "确认抢票"
                    }

                    mMaxNum.visibility = View.VISIBLE
                    if (content.totalnum - content.salednum <= 0) {
                        //售罄
                        maxNum = 0
                        sumPrice.text = "0.00"
                        numRl.visibility = View.GONE
                        mSubmit.isEnabled = false
                        mSubmit.alpha = 0.5f
                        //抢票入口也置灰
                        mSelectSeat.isEnabled = false
                        mSelectSeat.alpha = 0.5f

                    } else {
                        content.isCheck = true

                        maxNum = if (content.limitnum < content.totalnum - content.salednum) {
                            if (content.limitnum == -1) {
                                //最大
                                mMaxNum.visibility = View.GONE
                                content.totalnum - content.salednum
                            } else
                                content.limitnum
                        } else
                            content.totalnum - content.salednum
                        numRl.visibility = View.VISIBLE
                        mSelectSeat.isEnabled = true
                        mSelectSeat.alpha = 1f
                        sumPrice.text = "0.00"
                        mSubmit.isEnabled = false
                        mSubmit.alpha = 0.5f
                    }
                    unitprice.visibility =
                        if (content.unitprice != 0.0 && content.cashprice != content.unitprice) View.VISIBLE else View.GONE
                    unitprice.text = content.unitprice.toString() + "元"
                    mMaxNum.text = "每人最多可购买${content.limitnum}张"
                    mCurNum.text = "0"
                    sub.isEnabled = false
                    add.isEnabled = maxNum > 0


                }


            } else {
                mTicketAdapter?.setNewData(it.toMutableList())
            }
        } else {
            // Getting no ticket types disables quantity, submit and seat selection and clears the
            // selected type.
            mRvTicket.visibility = View.GONE
            mMaxNum.visibility = View.GONE
            data = null
            maxNum = 0
            sumPrice.text = "0.00"
            numRl.visibility = View.GONE
            mCurNum.text = "0"
            sub.isEnabled = false
            add.isEnabled = false
            mSubmit.isEnabled = false
            mSubmit.alpha = 0.5f
            mSelectSeat.isEnabled = false
            mSelectSeat.alpha = 0.5f
        }
    }

    /**
     * Installs the quantity and submit handlers once. The count lives only in mCurNum's text,
     * which every handler parses back to an Int.
     */
    private fun setFreeBottom() {
        sub.isEnabled = false
        mMaxNum.text = "每人最多可购买${0}张"
        // Assigning the flags replaces any other flags on this paint, leaving only strike-through.
        unitprice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        sub.click(0L) {
            var num = mCurNum.text.toString().toInt()
            // No lower bound is checked here. The button is disabled at 0, which keeps the count
            // from going negative.
            num--
            mCurNum.text = num.toString()
            if (num == 0) {
                sub.isEnabled = false
                mSubmit.isEnabled = false
                mSubmit.alpha = 0.5f
            }
            // Stepping down from the cap re-enables add.
            if (num < maxNum) {
                add.isEnabled = true
            }

            data?.let {
                // Building the BigDecimal from the double's string keeps decimal results exact:
                // 0.1 × 3 gives "0.3" rather than 0.30000000000000004.
                var totalPrice = BigDecimal(it.cashprice.toString())
                    .multiply(BigDecimal(num.toString())).toPlainString()
                // A zero price or zero count gives "0.0" (scale from "0.0"), which is normalised
                // to "0.00". Other results keep their own scale, so 12.5 × 2 shows "25.0".
                totalPrice = if (totalPrice == "0" || totalPrice == "0.0")
                    "0.00"
                else
                    totalPrice
                sumPrice.text = totalPrice
                //原价
                unitprice.text = BigDecimal(it.unitprice.toString())
                    .multiply(BigDecimal(num.toString())).toPlainString() + "元"
            }
        }

        add.click(0L) {
            // The increment happens first, so the prices and cap checks below all see the new
            // count.
            mCurNum.text = (mCurNum.text.toString().toInt() + 1).toString()
            data?.let {
                var totalPrice = BigDecimal(it.cashprice.toString())
                    .multiply(BigDecimal(mCurNum.text.toString())).toPlainString()
                totalPrice = if (totalPrice == "0" || totalPrice == "0.0")
                    "0.00"
                else
                    totalPrice
                sumPrice.text = totalPrice
                unitprice.text = BigDecimal(it.unitprice.toString())
                    .multiply(BigDecimal(mCurNum.text.toString())).toPlainString() + "元"
            }
            // Compares for equality with maxNum, so add turns off exactly at the cap, for example
            // at 4 when limitnum is 4.
            if (mCurNum.text.toString().toInt() == maxNum) {
                add.isEnabled = false
            }
            // The first increment from 0 enables subtract and submit.
            if (mCurNum.text.toString().toInt() > 0) {
                sub.isEnabled = true
                mSubmit.isEnabled = true
                mSubmit.alpha = 1f
            }
        }

        mSubmit.click {
            val number = mCurNum.text.toString().toInt()
            // A zero count only shows a prompt to choose a quantity, and nothing is sent.
            if (number == 0) {
                ToastUtils.showToast(this@GrabTicketsActivity, "请选择数量")
                return@click
            }
            data?.let { t ->
                var totalPrice = BigDecimal(t.cashprice.toString())
                    .multiply(BigDecimal(mCurNum.text.toString())).toPlainString()
                // The exact total is converted back to a Double for the hand-off.
                val goodsPrice = totalPrice.toDouble()
                // Passes the show, the selected performance and ticket type, a null fifth
                // argument, the total and the count.
                HandlerContentType.startActivity(
                    this@GrabTicketsActivity,
                    show!!,
                    performance!!,
                    t,
                    null,
                    goodsPrice,
                    mCurNum.text.toString().toInt()
                )
            }
        }
    }

}
