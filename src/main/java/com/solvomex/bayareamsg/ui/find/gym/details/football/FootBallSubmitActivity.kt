/*
 * Confirms a football pitch booking: it reads the gym, project, date and chosen seats from the
 * launching intent, shows them with a summed price and, when "iscopon" is set, loads a coupon list
 * with the first entry preselected. A submit tap checks the phone number, builds a
 * PostReadySessionInfo and hands it to the view model's readyOrder. The mCreateOrder observer
 * stores orderno and opens the pay-type screen, mConfirmOrder opens the success screen, and
 * WeChatPayEvent codes -1 and -2 open the order detail screen with that orderno. EventBus is
 * registered in initDataAndView and unregistered in onDestroy, so weChatPay only receives events
 * between those two calls.
 */
package com.solvomex.bayareamsg.ui.find.gym.details.football

import android.content.Intent
import android.os.Build
import android.view.View
import androidx.activity.viewModels
import androidx.annotation.RequiresApi
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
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
import com.solvomex.bayareamsg.bean.PerInfo
import com.solvomex.bayareamsg.bean.PostReadySessionInfo
import com.solvomex.bayareamsg.bean.Session
import com.solvomex.bayareamsg.model.GYM
import com.solvomex.bayareamsg.model.GYMDate
import com.solvomex.bayareamsg.model.GYMProject
import com.solvomex.bayareamsg.model.GymSeat
import com.solvomex.bayareamsg.model.UserCoupon
import com.solvomex.bayareamsg.model.event.WeChatPayEvent
import com.solvomex.bayareamsg.model.event.seat.CreateSeesionOrderSuccessEvent
import com.solvomex.bayareamsg.ui.find.show.PaySuccessActivity
import com.solvomex.bayareamsg.ui.myservice.order.OrderDetailActivity
import com.solvomex.bayareamsg.ui.webview.WebViewActivity
import com.solvomex.bayareamsg.utils.GlideUtils
import com.solvomex.bayareamsg.utils.SPUtils
import kotlinx.android.synthetic.main.activity_football_submit.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FootBallSubmitActivity : BaseActivity<FootBallSubmitViewModel, ViewDataBinding>() {

    /**
     * Set only when mCreateOrder delivers data, so an earlier navigation passes a null "orderno"
     * extra.
     */
    private var orderno: String?=null
    /**
     * Reset and re-summed on each submit tap, then passed to the pay-type screen as the "sum"
     * extra.
     */
    private var sum: Double =0.0
    private var footBallSubmitSessionsAdapter:FootBallSubmitSessionsAdapter?=null
    private var mAdapter:FootballCouponAdapter?=null
    /**
     * Coupon whose xid is sent when "iscopon" is set; it stays null until a non-empty list
     * arrives, and couponrecords is then null.
     */
    private var userCoupon:UserCoupon?=null

    override fun getLayoutId(): Int {
        return R.layout.activity_football_submit
    }

    @RequiresApi(21)
    override fun initDataAndView() {
        if (Build.VERSION.SDK_INT >= 23) {
            DisplayUtils.setSystemUI(this, true)
        }
        mImgBack.click{
            onBackPressed()
        }
        EventBus.getDefault().register(this)
        sessionsRv.layoutManager = LinearLayoutManager(this)
        coponRv.layoutManager = LinearLayoutManager(this)
        setInfo()
    }

    override fun initViewObserver() {
        super.initViewObserver()
        // Only SUCCESS is handled, so a failed or loading coupon request leaves the list and
        // userCoupon as they were.
        mViewModel.mUserCouponListEvent.observe(this, Observer {
            when(it.status){
                Status.SUCCESS -> {
                   initData(it.data)
                }
            }
        })
    }

    private fun initData(data: List<UserCoupon>?) {
        // A null or empty result changes nothing, so a previous selection survives.
        if(data!=null&&data.isNotEmpty()){
            userCoupon=data[0]
            // Checking the first item keeps the adapter's highlighted row in line with the
            // userCoupon default above.
            data[0].isCheck=true
            if(mAdapter==null){
                mAdapter= FootballCouponAdapter(this,data.toMutableList())
                coponRv.adapter=mAdapter
                // The clicked position indexes the data list passed to this call to pick the
                // coupon.
                mAdapter!!.onItemClick = {
                   userCoupon=data[it]
                }
            }else{
                mAdapter!!.setNewData(data.toMutableList())
            }
        }
    }

    private fun setInfo() {
        // The `!!` calls throw if any of "content", "gymProject", "date" or "list" is missing from
        // the intent.
        val gym = intent.getParcelableExtra<GYM>("content")!!
        val gymProject = intent.getParcelableExtra<GYMProject>("gymProject")!!
        val gymDate = intent.getParcelableExtra<GYMDate>("date")!!
        val list = intent.getParcelableArrayListExtra<GymSeat>("list")!!
        val iscopon=intent.getBooleanExtra("iscopon",false)
        if(iscopon){
            coponLL.visibility=View.VISIBLE
            // Coupons are fetched only when the section is shown, with the arguments 1 and 100.
            mViewModel.getUserCouponList(1,100)
        }else{
            coponLL.visibility=View.GONE
        }
        val userInfo = SPUtils.getUserInfo()
        // A null image url becomes an empty string, and the placeholder drawable is used for
        // loading and error.
        GlideUtils.loadRoundImage(this,gym.smallimgurl?:"",R.drawable.pay_unclick_bg,R.drawable.pay_unclick_bg,imageView = mIcon)
        mTitle.text=gym.name+" "+gymProject.name
        mTime.text=gymDate.date
        mAddress.text=gym.address
        mEtName.setText(userInfo?.truename)
        setRecyclerView(list)
        initClickListener(gym,gymProject,gymDate,list,iscopon)
    }

    private fun setRecyclerView(data: List<GymSeat>) {
        if(footBallSubmitSessionsAdapter==null){
            footBallSubmitSessionsAdapter=FootBallSubmitSessionsAdapter(this,data.toMutableList())
            sessionsRv.adapter=footBallSubmitSessionsAdapter
        }else{
            footBallSubmitSessionsAdapter!!.setNewData(data.toMutableList())
        }
        // Seat prices are added as Doubles, so seats at 150.0 and 200.0 show "350.0".
        var price=0.0
        data.forEach {
            price+=it.unitprice
        }
        sumPrice.text=price.toString()
    }


    private fun initClickListener(gym: GYM, gymProject: GYMProject, gymDate: GYMDate, list: ArrayList<GymSeat>, iscopon: Boolean) {
        mAgreement.click{
            WebViewActivity.startWebActivity(H5Address.EXEMPTION_AGREEMENT,this,"订场协议")
        }
        mSubmit.click{

            val phone=mEtPhone.text.toString()
            if(phone.isEmpty()){
                ToastUtils.showToast(this,"请输入手机号")
                return@click
            }

            // Numbers that fail REGEX_MOBILE_SIMPLE stop the submit with a toast, and no request
            // is sent.
            val match: Boolean = RegexConstants.match(RegexConstants.REGEX_MOBILE_SIMPLE, phone)
            if (!match) {
                ToastUtils.showToast(this,"手机号错误，请重新输入")
                return@click
            }

            val readyOrder = PostReadySessionInfo()
            readyOrder.projectid= gymProject.xid
            // The place id comes from the first seat only, so an empty list throws here, and every
            // perinfo entry goes under one Session.
            readyOrder.placeid=list[0].placeid
            readyOrder.date=gymDate.date
            readyOrder.mobile=phone

            val reserveinfoArr=ArrayList<Session>()

            val reserveinfo=Session()
            reserveinfo.placeid=list[0].placeid
            val perinfoArr=ArrayList<PerInfo>()
            sum=0.0
            list.forEach {
                sum+=it.unitprice
                // A timeName such as "18:00-19:00" gives starttime "18:00" and endtime "19:00"; a
                // value without "-" makes split[1] throw.
                val split=it.timeName.split("-")
                val per=PerInfo(
                        ruleid = it.ruleid,
                        performanceid = it.xid,
                        starttime = split[0],
                        endtime = split[1]
                )
                perinfoArr.add(per)
            }

            reserveinfo.perinfo=perinfoArr
            reserveinfoArr.add(reserveinfo)
            // totalprice is the plain seat sum; the chosen coupon is sent only as couponrecords.
            readyOrder.totalprice=sum

            // paytype is 1 when coupons are enabled and 2 otherwise.
            if(iscopon){
                readyOrder.paytype= 1
                readyOrder.couponrecords=userCoupon?.xid
            }else{
                readyOrder.paytype= 2
            }
            readyOrder.reserveinfo= reserveinfoArr
            //提交准备订场订单
            mViewModel.readyOrder(readyOrder)
        }
        // These observers are attached once, from setInfo in initDataAndView, so each result is
        // handled by one observer.
        mViewModel.mCreateOrder.observe(this, Observer { it1 ->
            if(it1.status==Status.SUCCESS){
                it1.data?.let {
                    orderno=it.orderno
                    // The event is posted before this screen finishes, so subscribers hear of the
                    // new order before the pay-type screen takes over.
                    EventBus.getDefault().post(CreateSeesionOrderSuccessEvent())
                    val intent=Intent(this,SessionOrderPayTypeActivity::class.java)
                    intent.putExtra("data",it)
                    intent.putExtra("sum",sum)
                    intent.putExtra("name",gym.name)
                    startActivity(intent)
                    this.finish()
                }
            }
        })
        // Any emission triggers navigation, with no check of status or data.
        mViewModel.mConfirmOrder.observe(this,Observer {
            LogUtils.d("confirmOrder","observerEvent")
            val intent=Intent(this,PaySuccessActivity::class.java)
            intent.putExtra("orderno",orderno)
            startActivity(intent)
            this.finish()
        })
    }

    /**
     * 微信支付
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun weChatPay(event: WeChatPayEvent){
        LogUtils.d("weChatPay","code:"+event.code+"; msg:"+event.msg)
        // Only -1 (error) and -2 (cancel) are acted on; both show a toast and open the order
        // details, and other codes are only logged.
        when(event.code){
            -1->{
                ToastUtils.showToast(this,"支付异常")
                val intent=Intent(this,OrderDetailActivity::class.java)
                intent.putExtra("orderno",orderno)
                startActivity(intent)
                this.finish()
            }
            -2->{
                ToastUtils.showToast(this,"支付取消")
                val intent=Intent(this,OrderDetailActivity::class.java)
                intent.putExtra("orderno",orderno)
                startActivity(intent)
                this.finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here balances the register call in initDataAndView, so no events reach the
        // destroyed activity.
        EventBus.getDefault().unregister(this)
    }

    override fun getMViewModelVariableId(): Int {
        return -1
    }

    override fun createLoadTipDialog() {
        mLoadingDialog= LoadingDialog(this)
    }

    /**
     * viewModels() creates the view model lazily on first access and scopes it to this activity.
     */
    override val mViewModel:FootBallSubmitViewModel by viewModels()

}
