package com.solvomex.bayareamsg.wxapi

import com.solvomex.bayareamsg.model.event.WeChatPayEvent
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import org.greenrobot.eventbus.EventBus

/**
 * WeChat hands the result of a payment to this screen (at <applicationId>.wxapi.WXPayEntryActivity).
 * It posts WeChatPayEvent(errCode, errStr) — 0 paid, -1 failed, -2 cancelled — and closes; the
 * rest is as in WXEntryActivity.
 */
class WXPayEntryActivity : WXEntryActivity() {

    override fun onResp(resp: BaseResp?) {
        if (resp != null && resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EventBus.getDefault().post(WeChatPayEvent(resp.errCode, resp.errStr))
        }
        finish()
    }
}
