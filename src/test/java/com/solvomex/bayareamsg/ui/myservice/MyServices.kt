package com.solvomex.bayareamsg.ui.myservice

import android.app.Dialog
import android.view.View
import com.cwh.mvvm_base.BASE_URL
import com.cwh.mvvm_base.base.net.RetrofitUtils
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.TestBackend
import com.solvomex.bayareamsg.api.BayAreaApiService
import com.solvomex.bayareamsg.bean.PerInfo
import com.solvomex.bayareamsg.bean.PostOrderInfo
import com.solvomex.bayareamsg.bean.PostReadySessionInfo
import com.solvomex.bayareamsg.bean.PostReadyOrderInfo
import com.solvomex.bayareamsg.bean.Session
import com.solvomex.bayareamsg.bean.Ticket
import com.solvomex.bayareamsg.bean.VerfiedUserReq
import com.solvomex.bayareamsg.utils.OnlinePayUtils
import org.robolectric.shadows.ShadowDialog

/** Preconditions for the my-services tests, made through the app's own API as its screens make them. */
object MyServices {
    /** A user of these tests alone, so nothing another test does changes what they see. */
    const val MOBILE = "13700137012"
    private var verified = false

    val api: BayAreaApiService get() = RetrofitUtils.createServiceInstance(BayAreaApiService::class.java)

    /** Logs the user in and, the first time, verifies the real name as VerifiedActivity does. */
    fun login() {
        TestBackend.server
        TestBackend.login(MOBILE)
        if (!verified) {
            api.verifiedUser(VerfiedUserReq(MOBILE, "440305198803124610", "张测试")).blockingFirst()
            verified = true
        }
    }

    /** Orders one ticket of a tier as SubmitActivity does (ready, then the signed order); its order number. */
    fun order(project: String = "p6", perf: String = "pf6", tier: String = "pf6G"): String {
        val sign = api.readyOrder(PostReadyOrderInfo(projectid = project, performanceid = perf)).blockingFirst().data
        val info = PostOrderInfo(System.currentTimeMillis(), project, perf, listOf(Ticket(1, null, tier)),
            tokenstr = sign.tokenstr, sign = OnlinePayUtils.toBase64Sign(sign.tokenstr))
        return api.createOrder(info).blockingFirst().data.orderno
    }

    /** Books one free basketball court hour tomorrow as FootBallSubmitActivity does; its order number. */
    fun bookSession(): String {
        val date = java.time.LocalDate.now().plusDays(1).toString()
        val cell = api.getGYMPerformance("gp2", date, 2).blockingFirst().data.list.first { it.status == 200 }
        val times = cell.timeName.split("-")
        val info = PostReadySessionInfo(projectid = "gp2", placeid = cell.placeid, date = date, mobile = MOBILE, paytype = 2,
            reserveinfo = listOf(Session(cell.placeid, listOf(PerInfo(cell.ruleid, cell.xid, times[0], times[1])))))
        info.tokenstr = api.readySessionOrder(info).blockingFirst().data.tokenstr
        info.sign = OnlinePayUtils.toBase64Sign(info.tokenstr)
        return api.createSessionOrder(info).blockingFirst().data.orderno
    }

    /** Signs up for an activity (1) or course (2) as the H5 page does, through the app's HTTP client. */
    fun join(acttype: Int, id: String) {
        val body = "{\"acttype\":$acttype,\"id\":\"$id\"}".toRequestBody("application/json".toMediaType())
        RetrofitUtils.newOkHttpClient().newCall(Request.Builder().url(BASE_URL + "user/join").post(body).build()).execute().close()
    }

    /** Taps "确认" in the dialog on screen. */
    fun confirmDialog() {
        val d: Dialog = ShadowDialog.getLatestDialog()
        d.findViewById<View>(R.id.mTvConfirm).performClick()
    }
}
