/*
 * Calls BayAreaApiService directly with blocking Rx calls against TestBackend.server. It checks
 * login by SMS code, and that a protected call without a session ends in TokeExpiredException plus
 * one TokenExpired event. It also checks that an order for more tickets than remain is refused.
 * Reading TestBackend.server in a field initializer starts the shared server before any request is
 * made.
 */
package com.solvomex.bayareamsg.api

import com.cwh.mvvm_base.base.exception.ExceptionHandle
import com.cwh.mvvm_base.base.net.RetrofitUtils
import com.solvomex.bayareamsg.TestBackend
import com.solvomex.bayareamsg.bean.LoginRequest
import com.solvomex.bayareamsg.bean.PostOrderInfo
import com.solvomex.bayareamsg.bean.PostReadyOrderInfo
import com.solvomex.bayareamsg.bean.Ticket
import com.solvomex.bayareamsg.model.event.TokenExpired
import com.solvomex.bayareamsg.utils.OnlinePayUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's BayAreaApiService and RetrofitUtils against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class BackendApiTest {

    private val backend = TestBackend.server
    private val api = RetrofitUtils.createServiceInstance(BayAreaApiService::class.java)

    @Test
    fun loginBySmsCodeThenUserInfo() {
        // A made-up code, before any code was sent, must get a nonzero answer code.
        val wrong = api.phoneLogin(LoginRequest("13700137000", "000000")).blockingFirst()
        assertTrue(wrong.code != 0)
        api.sendCode(LoginRequest("13700137000")).blockingFirst()
        // The session cookie from this login is what lets the next getUserInfo succeed.
        api.phoneLogin(LoginRequest("13700137000", backend.lastSmsCode("13700137000"))).blockingFirst()
        val info = api.getUserInfo().blockingFirst()
        assertEquals(0, info.code)
        assertEquals("13700137000", info.data.mobile)
    }

    @Test
    fun protectedCallWithoutSessionEndsInTokenExpired() {
        val events = mutableListOf<TokenExpired>()
        val listener = object { @Subscribe fun on(e: TokenExpired) { events += e } }
        EventBus.getDefault().register(listener)
        try {
            // Mapping to Any and then onErrorReturn turns the error into a value, so blockingFirst
            // returns the exception instead of throwing it.
            val error = api.getUserInfo().map { it as Any }.onErrorReturn { it }.blockingFirst()
            assertTrue(error is ExceptionHandle.TokeExpiredException)
            assertEquals(1, events.size)
        } finally {
            EventBus.getDefault().unregister(listener)
        }
    }

    @Test
    fun orderForMoreTicketsThanTheStockIsRefused() {
        TestBackend.login()
        // Remaining stock is totalnum - salednum. For example, 100 total and 98 sold leave 2, so
        // the order below asks for 3, one more than is left.
        val tier = api.getShowTicketTypeList("pf3").blockingFirst().data.list.first()
        val ready = api.readyOrder(PostReadyOrderInfo(projectid = "p2", performanceid = "pf3")).blockingFirst().data
        // The sign is derived from readyOrder's token with OnlinePayUtils.toBase64Sign, as the
        // order request carries it.
        val order = PostOrderInfo(projectid = "p2", performanceid = "pf3", tokenstr = ready.tokenstr,
            sign = OnlinePayUtils.toBase64Sign(ready.tokenstr),
            tickets = listOf(Ticket(buynum = tier.totalnum - tier.salednum + 1, ticketid = tier.xid)))
        val answer = api.createOrder(order).blockingFirst()
        assertTrue(answer.code != 0)
        // The refusal message is the tier's ticket name followed by the server's fixed refusal
        // text.
        assertEquals("${tier.ticketname}余票不足", answer.msg)
    }
}
