/*
 * Lets the user edit a nickname, prefilled from the "nickName" intent extra. Tapping the toolbar's
 * right-hand text validates the input and passes it to the view model's modifyNickName. Each time
 * the mModifyNickNameSuccess event yields content, the activity stores the field's current text in
 * the saved user info, posts it over EventBus, shows a toast and finishes.
 */
package com.solvomex.bayareamsg.ui.account

import android.graphics.Color
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.view.BaseActivity
import com.cwh.mvvm_base.utils.RegexConstants
import com.cwh.mvvm_base.utils.ToastUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.event.ModifyNickNameSuccessEvent
import com.solvomex.bayareamsg.utils.SPUtils
import com.solvomex.bayareamsg.widget.RPToolbar
import kotlinx.android.synthetic.main.activity_modifynickname.*
import org.greenrobot.eventbus.EventBus
import java.nio.charset.Charset

class ModifyNickNameActivity : BaseActivity<UserInfoViewModel, ViewDataBinding>() {

    override val mViewModel: UserInfoViewModel by viewModels()


    override fun initDataAndView() {

        RPToolbar.newBuilder(mToolbar as Toolbar).setBackImgClickListener {
            onBackPressed()
        }.setBackIconIsShow(true).setToolBarTitle(R.string.modify_nickname)

        mTvRightText.text = "保存"
        mTvRightText.setTextColor(Color.BLACK)

        val nickName = intent.getStringExtra("nickName")
        mEtNickName.setText(nickName)

        mViewModel.apply {
            mTvRightText.click {
                if (mEtNickName.text.toString().isNotEmpty()) {
                    val content = mEtNickName.text.toString()
                    // GBK length: a Chinese character takes two bytes, a Latin one takes one
                    val byteLength =
                        content.toByteArray(Charset.forName("GBK")).size
                    val match =
                        RegexConstants.match(RegexConstants.REGEX_ZH_AND_EN, content)
                    // Both checks must pass. For example, "张三abc" is 2×2+3 = 7 bytes, so only the
                    // regex decides. Ten Chinese characters reach the 20-byte cap exactly.
                    if (match && byteLength <= 20) {
                        modifyNickName(content)
                    } else {
                        ToastUtils.showToast(this@ModifyNickNameActivity, "最多支持10个中文字符或20个英文字符")
                    }
                } else {
                    ToastUtils.showToast(this@ModifyNickNameActivity, "请输入昵称")
                }
            }
            // The observer acts only when getContentIfNotHandled returns non-null content.
            mModifyNickNameSuccess.observe(this@ModifyNickNameActivity, Observer { event ->
                event.getContentIfNotHandled()?.let {
                    val userInfo = SPUtils.getUserInfo()
                    // It reads the edit field again rather than the validated content. If no user
                    // info is stored, the safe call skips the assignment.
                    userInfo?.nickname = mEtNickName.text.toString()
                    SPUtils.saveUserInfo(userInfo)
                    // Other subscribers get the new nickname before this screen closes.
                    EventBus.getDefault().post(ModifyNickNameSuccessEvent(mEtNickName.text.toString()))
                    ToastUtils.showToast(this@ModifyNickNameActivity, "昵称修改成功")
                    finish()
                }
            })
        }
    }

    override fun getMViewModelVariableId(): Int {
        return -1
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_modifynickname
    }
}
