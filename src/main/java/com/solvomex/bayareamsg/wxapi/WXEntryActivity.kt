package com.solvomex.bayareamsg.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.solvomex.bayareamsg.model.event.ShareSuccessEvent
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus

/**
 * WeChat hands the result of a share to this screen (at <applicationId>.wxapi.WXEntryActivity).
 * A share that went through posts ShareSuccessEvent; then it closes.
 */
open class WXEntryActivity : Activity(), IWXAPIEventHandler {

    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        if (!api.handleIntent(intent, this)) finish()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        if (!api.handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq?) {
        finish()
    }

    /** Also the payment screen's base, which overrides only this. */
    override fun onResp(resp: BaseResp?) {
        if (resp != null && resp.type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX
            && resp.errCode == BaseResp.ErrCode.ERR_OK
        ) {
            EventBus.getDefault().post(ShareSuccessEvent())
        }
        finish()
    }
}
