/*
 * Backs a show-details screen. Each public method either sends one request through apiService or
 * builds data locally, then publishes the outcome to its own LiveData field as a Result or an
 * Event for the screen to observe. Most network calls share one callback shape: onStart shows the
 * loading dialog, and each outcome callback hides it before publishing success, fail or error.
 * Performances are fetched page by page and merged before they are published, and seat positions
 * pass through orderBySeat before they reach mSeatList. Ordering runs as a chain: readyOrder
 * fetches a timestamp and token, signs the token, and only then calls the private createOrder,
 * whose payment data lands in mCreateOrder.
 */
package com.solvomex.bayareamsg.ui.find.show

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.cwh.mvvm_base.base.Entity
import com.cwh.mvvm_base.base.Event
import com.cwh.mvvm_base.base.Result
import com.cwh.mvvm_base.base.net.RetrofitUtils
import com.cwh.mvvm_base.base.repository.NoRepository
import com.cwh.mvvm_base.base.viewmodel.BaseViewModel
import com.cwh.mvvm_base.base.viewmodel.RequestCallBack
import com.cwh.mvvm_base.utils.LogUtils
import com.cwh.mvvm_base.utils.ToastUtils
import com.solvomex.bayareamsg.api.BayAreaApiService
import com.solvomex.bayareamsg.bean.PostOrderInfo
import com.solvomex.bayareamsg.bean.PostReadyOrderInfo
import com.solvomex.bayareamsg.model.Area
import com.solvomex.bayareamsg.model.Coordinate
import com.solvomex.bayareamsg.model.ExhitionReservation
import com.solvomex.bayareamsg.model.Page
import com.solvomex.bayareamsg.model.Performance
import com.solvomex.bayareamsg.model.Seat
import com.solvomex.bayareamsg.model.SeatArea
import com.solvomex.bayareamsg.model.Show
import com.solvomex.bayareamsg.model.SignInfo
import com.solvomex.bayareamsg.model.TicketType
import com.solvomex.bayareamsg.model.UserInfo
import com.solvomex.bayareamsg.model.WXPayInfo
import com.solvomex.bayareamsg.utils.OnlinePayUtils
import com.solvomex.bayareamsg.utils.SPUtils
import kotlin.math.abs

class ShowDetailsViewModel(application: Application) : BaseViewModel<NoRepository>(application) {

    /**
     * Every request method below uses this one service, obtained once per ViewModel instance when
     * it is constructed.
     */
    val apiService: BayAreaApiService = RetrofitUtils.createServiceInstance(BayAreaApiService::class.java)

    /**
     * Holds the Show loaded by getContent. Fail carries the server message and code; error carries
     * neither.
     */
    val mContent: MutableLiveData<Result<Show>> = MutableLiveData()

    /**
     * Set only by a successful getUserInfo, because its fail and error callbacks are empty.
     */
    val mUserInfoEvent: MutableLiveData<Event<UserInfo>> = MutableLiveData()

    /**
     * Also typed Result<Show>, but filled by getUserGrabTicketsState from a request that takes no
     * show id.
     */
    val mUserGrabTicketsState: MutableLiveData<Result<Show>> = MutableLiveData()

    /**
     * Set only once paging in getPerformance stops, holding every page merged into one list.
     */
    val mPerformance: MutableLiveData<Result<List<Performance>>> = MutableLiveData()

    val mTicketTypeList: MutableLiveData<Result<List<TicketType>>> = MutableLiveData()

    val mAreaList: MutableLiveData<Result<List<SeatArea>>> = MutableLiveData()

    /**
     * Set by orderBySeat after seat x positions are shifted, not directly from the response.
     */
    val mSeatList: MutableLiveData<Result<Area<Seat>>> = MutableLiveData()

    /**
     * Receives createOrder's payment data, and createOrder is reached only through readyOrder.
     */
    val mCreateOrder: MutableLiveData<Result<WXPayInfo>> = MutableLiveData()

    /**
     * On success it carries the response's msg, not its data. Failures of confirmOrder never reach
     * it.
     */
    val mConfirmOrder: MutableLiveData<Result<String>> = MutableLiveData()

    val mOrderInfoEvent: MutableLiveData<Event<ExhitionReservation>> = MutableLiveData()

    /**
     * NoRepository is returned, so every request here goes straight through apiService.
     */
    override fun getRepo() = NoRepository()

    fun getContent(xid: String) {
        request(apiService.getFindDetail(xid), object : RequestCallBack<Entity<Show>> {
            override fun onStart() {
                isShowLoadingDialog(true)
            }

            // This adds nothing to the base behaviour; the dialog is hidden in the three outcome
            // callbacks instead.
            override fun onFinally() {
                super.onFinally()
            }

            override fun onSuccess(t: Entity<Show>) {
                isShowLoadingDialog(false)
                // Success sets the value synchronously, which LiveData allows only on the main
                // thread. The fail and error paths use postValue, which hands the value to the
                // main thread later.
                mContent.value = Result.success(t.data)
            }

            override fun onFail(msg: String, code: Int) {
                isShowLoadingDialog(false)
                mContent.postValue(Result.fail(msg, code))
            }

            override fun onError(throwable: Throwable) {
                isShowLoadingDialog(false)
                mContent.postValue(Result.error())
            }
        })
    }

    /**
     * Runs with no loading dialog, and failures are ignored.
     */
    fun getUserInfo() {
        request(apiService.getUserInfo(), object : RequestCallBack<Entity<UserInfo>> {
            override fun onStart() {

            }

            override fun onFinally() {
                super.onFinally()
            }

            override fun onSuccess(t: Entity<UserInfo>) {
                // The user info is saved before the event is set, so an observer that reads
                // SPUtils already sees the new user.
                SPUtils.saveUserInfo(t.data)
                mUserInfoEvent.value = Event(t.data)
            }

            override fun onFail(msg: String, code: Int) {

            }

            override fun onError(throwable: Throwable) {

            }
        })
    }

    fun getUserGrabTicketsState() {
        // Follows the same pattern as getContent, but the request takes no argument.
        request(apiService.getUserGrabTicketsState(), object : RequestCallBack<Entity<Show>> {
            override fun onStart() {
                isShowLoadingDialog(true)
            }

            override fun onFinally() {
                super.onFinally()
            }

            override fun onSuccess(t: Entity<Show>) {
                isShowLoadingDialog(false)
                mUserGrabTicketsState.value = Result.success(t.data)
            }

            override fun onFail(msg: String, code: Int) {
                isShowLoadingDialog(false)
                mUserGrabTicketsState.postValue(Result.fail(msg, code))
            }

            override fun onError(throwable: Throwable) {
                isShowLoadingDialog(false)
                mUserGrabTicketsState.postValue(Result.error())
            }
        })
    }

    /**
     * Pages of 20 performances are requested until a short one, and all are published together.
     */
    fun getPerformance(id: String, page: Int = 1, got: MutableList<Performance> = mutableListOf()) {
        // Calling with id alone starts at page 1 with a new list. The default list is created
        // fresh on each such call, so results from earlier runs are not mixed in.
        request(
            apiService.getShowPerformanceList(page, 20, id),
            object : RequestCallBack<Entity<Page<Performance>>> {
                override fun onStart() {
                    isShowLoadingDialog(true)
                }

                override fun onFinally() {
                    super.onFinally()
                }

                override fun onSuccess(t: Entity<Page<Performance>>) {
                    isShowLoadingDialog(false)
                    // With 45 performances, pages 1 and 2 return 20 each and recurse, and page 3
                    // returns 5 and publishes all 45. With exactly 40, a third request returns an
                    // empty page and publishes the 40.
                    got.addAll(t.data.list)
                    // Only the lists are published; other paging data in t.data is dropped.
                    if (t.data.list.size == 20) getPerformance(id, page + 1, got) else mPerformance.value = Result.success(got)
                }

                // A failure on any page publishes only that failure, and the items already
                // gathered in got are dropped.
                override fun onFail(msg: String, code: Int) {
                    isShowLoadingDialog(false)
                    mPerformance.postValue(Result.fail(msg, code))
                }

                override fun onError(throwable: Throwable) {
                    isShowLoadingDialog(false)
                    mPerformance.postValue(Result.error())
                }
            })
    }

    fun getTicketTypeList(id: String) {
        request(
            apiService.getShowTicketTypeList(id),
            object : RequestCallBack<Entity<Page<TicketType>>> {
                override fun onStart() {
                    isShowLoadingDialog(true)
                }

                override fun onFinally() {
                    super.onFinally()
                }

                override fun onSuccess(t: Entity<Page<TicketType>>) {
                    isShowLoadingDialog(false)
                    // The list from the single page the service returns is published; this request
                    // sends no paging arguments.
                    mTicketTypeList.value = Result.success(t.data.list)
                }

                override fun onFail(msg: String, code: Int) {
                    isShowLoadingDialog(false)
                    mTicketTypeList.postValue(Result.fail(msg, code))
                }

                override fun onError(throwable: Throwable) {
                    isShowLoadingDialog(false)
                    mTicketTypeList.postValue(Result.error())
                }
            })
    }

    // Builds a fixed local area layout; the parameters are not used.
    fun getAreaList(performanceid: String, placeid: String, ticketId: String) {
        // Each polygon lies within the four bounds given after its area's name. The first spans
        // 0..150 on both axes with the corner cut from (0,30) to (30,0), the second spans 160..310
        // by 0..300, and the third spans 320..500 by 0..150, leaving 10-unit gaps between them.
        val areas = ArrayList<SeatArea>()
        val list1 = ArrayList<Coordinate>()
        list1.add(Coordinate(0.0f, 30.0f))
        list1.add(Coordinate(30.0f, 0.0f))
        list1.add(Coordinate(150.0f, 0.0f))
        list1.add(Coordinate(150.0f, 150.0f))
        list1.add(Coordinate(0.0f, 150.0f))
        // Colours are #AARRGGBB strings, one per area.
        areas.add(
            SeatArea(
                "aredId", "第一区", 0.0f, 0.0f, 150.0f, 150.0f,
                false, "", true, "#FF0081FF", true, list1
            )
        )
        val list2 = ArrayList<Coordinate>()
        list2.add(Coordinate(160.0f, 0.0f))
        list2.add(Coordinate(310.0f, 0.0f))
        list2.add(Coordinate(310.0f, 300.0f))
        list2.add(Coordinate(160.0f, 300.0f))
        areas.add(
            SeatArea(
                "aredId", "第二区", 160.0f, 0.0f, 310.0f, 300.0f,
                false, "", true, "#FFD70032", true, list2
            )
        )
        val list3 = ArrayList<Coordinate>()
        list3.add(Coordinate(320.0f, 0.0f))
        list3.add(Coordinate(500.0f, 0.0f))
        list3.add(Coordinate(500.0f, 150.0f))
        list3.add(Coordinate(320.0f, 150.0f))
        areas.add(
            SeatArea(
                "aredId", "第三区", 320.0f, 0.0f, 500.0f, 150.0f,
                false, "", true, "#FF2BBD99", true, list3
            )
        )
        // Published synchronously with no request, so no loading dialog appears.
        mAreaList.value = Result.success(areas)
    }

    fun getSeatList(performanceid: String, placeid: String, ticketId: String) {

        request(
            apiService.getSeatList(performanceid, placeid, ticketId),
            object : RequestCallBack<Entity<Area<Seat>>> {
                override fun onStart() {
                    isShowLoadingDialog(true)
                }

                override fun onFinally() {
                    super.onFinally()
                }

                override fun onSuccess(t: Entity<Area<Seat>>) {
                    isShowLoadingDialog(false)
                    // Success does not publish here; orderBySeat adjusts the seats and then sets
                    // mSeatList.
                    orderBySeat(t)
                }

                override fun onFail(msg: String, code: Int) {
                    isShowLoadingDialog(false)
                    mSeatList.postValue(Result.fail(msg, code))
                }

                override fun onError(throwable: Throwable) {
                    isShowLoadingDialog(false)
                    mSeatList.postValue(Result.error())
                }
            })
    }

    // Shifts all seats right so that no x coordinate is negative.
    fun orderBySeat(t: Entity<Area<Seat>>) {
        val seats = t.data.list
        var min = 0
        for (i in seats.indices) {
            val s = seats[i]
            if (s.x < min) {
                min = s.x
            }
        }
        // min starts at 0, so only negative x values cause a shift. For example, xs of -3, 2 and 5
        // give min -3, a shift of 3, and new positions 0, 5 and 8. With no negatives the shift is
        // 0.
        min = abs(min)
        // Seats are changed in place inside t.data, which is then published as it is. An empty
        // list is published unchanged, and y is never touched.
        for (j in seats) {
            j.x += min
        }
        mSeatList.value = Result.success(t.data)
    }

    /**
     * payInfo is the caller's own object; its timestamp, token and sign are filled in place before
     * createOrder sends it.
     */
    fun readyOrder(payInfo: PostOrderInfo) {
        val currentTimeMillis = System.currentTimeMillis()
        // Only the local timestamp and the two ids go to this preparing request.
        val info = PostReadyOrderInfo(
            clienttimestamp = currentTimeMillis,
            projectid = payInfo.projectid,
            performanceid = payInfo.performanceid
        )

        request(
            apiService.readyOrder(info),
            object : RequestCallBack<Entity<SignInfo>> {
                override fun onStart() {
                    isShowLoadingDialog(true)
                }

                override fun onFinally() {
                    super.onFinally()
                }

                override fun onSuccess(t: Entity<SignInfo>) {
                    val timestamp = t.data.timestamp
                    // A zero timestamp from the server falls back to the device clock; any other
                    // value replaces the local one.
                    if (timestamp == 0L) {
                        payInfo.clienttimestamp = System.currentTimeMillis()
                    } else {
                        payInfo.clienttimestamp = timestamp
                    }

                    val tokenstr = t.data.tokenstr
                    payInfo.tokenstr = tokenstr
                    // The sign is derived from the server token through OnlinePayUtils, so it can
                    // only be computed after tokenstr arrives.
                    val str = OnlinePayUtils.toBase64Sign(tokenstr)
                    payInfo.sign = str
                    // The dialog is not hidden at this point; createOrder shows it again and its
                    // callbacks hide it.
                    createOrder(payInfo)
                }

                // Failures at this stage only show a toast or stay silent, and mCreateOrder is not
                // set.
                override fun onFail(msg: String, code: Int) {
                    isShowLoadingDialog(false)
                    ToastUtils.showToast(getApplication(), msg)
                }

                override fun onError(throwable: Throwable) {
                    isShowLoadingDialog(false)
                }
            },
        )
    }

    /**
     * Reached only from readyOrder's success, after payInfo already holds its timestamp, token and
     * sign.
     */
    private fun createOrder(payInfo: PostOrderInfo) {
        request(
            apiService.createOrder(payInfo),
            object : RequestCallBack<Entity<WXPayInfo>> {
                override fun onStart() {
                    isShowLoadingDialog(true)
                }

                override fun onFinally() {
                    super.onFinally()
                }

                override fun onSuccess(t: Entity<WXPayInfo>) {
                    isShowLoadingDialog(false)
                    mCreateOrder.value = Result.success(t.data)
                }

                // A fail both shows the server message and publishes it, whereas error only
                // publishes.
                override fun onFail(msg: String, code: Int) {
                    isShowLoadingDialog(false)
                    ToastUtils.showToast(getApplication(), msg)
                    mCreateOrder.postValue(Result.fail(msg, code))
                }

                override fun onError(throwable: Throwable) {
                    isShowLoadingDialog(false)
                    mCreateOrder.postValue(Result.error())
                }
            },
        )
    }

    fun confirmOrder(orderno: String) {
        request(
            apiService.confirmOrder(orderno),
            object : RequestCallBack<Entity<Any>> {
                override fun onStart() {
                    isShowLoadingDialog(true)
                }

                override fun onFinally() {
                    super.onFinally()

                }

                override fun onSuccess(t: Entity<Any>) {
                    isShowLoadingDialog(false)
                    LogUtils.d("confirmOrder", "onSuccess")
                    mConfirmOrder.value = Result.success(t.msg)
                }

                override fun onFail(msg: String, code: Int) {
                    // Both failure paths show the same fixed text rather than the server's
                    // message, and they leave mConfirmOrder untouched.
                    ToastUtils.showToast(getApplication(), "支付失败")
                    isShowLoadingDialog(false)
                }

                override fun onError(throwable: Throwable) {
                    isShowLoadingDialog(false)
                    ToastUtils.showToast(getApplication(), "支付失败")
                }
            },
        )
    }

    fun getOrderInfo(orderno: String) {
        request(
            apiService.getOrderInfo(orderno),
            object : RequestCallBack<Entity<ExhitionReservation>> {
                override fun onStart() {
                    isShowLoadingDialog(true)
                }

                override fun onFinally() {
                    super.onFinally()
                }

                override fun onSuccess(t: Entity<ExhitionReservation>) {
                    isShowLoadingDialog(false)
                    // Unlike the other success paths, this one uses postValue, so the event
                    // reaches observers on a later main-thread pass.
                    mOrderInfoEvent.postValue(Event(t.data))
                }

                // Failures show the server message in a toast; mOrderInfoEvent is set only on
                // success.
                override fun onFail(msg: String, code: Int) {
                    ToastUtils.showToast(getApplication(), msg)
                    isShowLoadingDialog(false)
                }

                override fun onError(throwable: Throwable) {
                    isShowLoadingDialog(false)
                }
            },
        )
    }

    companion object {
        const val isInvalid = 1
        const val isSoldSeat = 100
    }
}
