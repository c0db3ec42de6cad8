/*
 * Collects a real name, an ID number and front and back photos of an ID card, then asks the view
 * model to verify the user. Tapping either card area records the chosen side in isFrontIDCard and
 * opens a shared TakePhotoDialog. The picked image returns through onActivityResult, which reads
 * that flag to choose the preview view and the matching upload call. The confirm button stays
 * dimmed and disabled until both text fields hold non-blank text, and its click checks the input
 * before calling verifiedUser with the stored user's mobile. mVerifiedUserSuccess then either
 * opens CertifiedActivity and posts a RefreshUserInfoEvent, or shows a failure toast.
 */
package com.solvomex.bayareamsg.ui.account

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.animation.AnimationUtils
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import com.bytedance.applog.tracker.Tracker
import com.cwh.mvvm_base.base.Event
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.view.BaseActivity
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.cwh.mvvm_base.utils.RegexConstants
import com.cwh.mvvm_base.utils.ToastUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.VerfiedUserResponse
import com.solvomex.bayareamsg.model.event.RefreshUserInfoEvent
import com.solvomex.bayareamsg.utils.GlideUtils
import com.solvomex.bayareamsg.utils.SPUtils
import com.solvomex.bayareamsg.widget.RPToolbar
import com.solvomex.bayareamsg.widget.picsel.TakePhotoDialog
import com.yalantis.ucrop.UCrop
import com.zhihu.matisse.Matisse
import kotlinx.android.synthetic.main.activity_verified.*
import org.greenrobot.eventbus.EventBus

class VerifiedActivity : BaseActivity<UserInfoViewModel, ViewDataBinding>() {
    /**
     * Obtained through viewModels(), so it is scoped to this activity; it runs the uploads and the
     * verification, whose result comes back through mVerifiedUserSuccess.
     */
    override val mViewModel: UserInfoViewModel by viewModels()
    /**
     * Created on first use and then reused, so the camera result is read back from the same
     * instance that started the capture.
     */
    private var mTakePhotoDialog: TakePhotoDialog? = null
    /**
     * Set by the card click just before the dialog opens and read later in onActivityResult; the
     * whole photo flow depends on this order.
     */
    private var isFrontIDCard = false//true正面 false反面
    private var hasFrontIDCard = false
    private var hasReverseSideIDCard = false

    /**
     * Only sets up the toolbar and wires listeners; no data is loaded when the screen opens.
     */
    override fun initDataAndView() {
        val toolbar = mToolbar as Toolbar
        RPToolbar.newBuilder(toolbar)
                .setBackImgClickListener { onBackPressed() }
                .setBackIconIsShow(true)
                .setToolBarTitle(R.string.verified)

        initClickListener()
        initFocusListener()

    }

    override fun createLoadTipDialog() {
        mLoadingDialog = LoadingDialog(this)
    }

    override fun initViewObserver() {
        super.initViewObserver()
        // Acts only when getContentIfNotHandled returns content. An ischeck of 1 counts as
        // success; any other value, such as 0 or 2, shows a failure toast and leaves the form open
        // for another try.
        mViewModel.mVerifiedUserSuccess.observe(this, Observer<Event<VerfiedUserResponse>> { event ->
            event.getContentIfNotHandled()?.let {
                when (it.ischeck) {
                    1 -> {
                        // Name and ID are read again from the fields when the result arrives and
                        // passed untrimmed as the extras "idcard" and "name".
                        val intent = Intent(this@VerifiedActivity, CertifiedActivity::class.java)
                        intent.putExtra("idcard", mEtIdCard.text.toString())
                        intent.putExtra("name", mEtName.text.toString())
                        startActivity(intent)
                        // Posted before finish so that listeners for RefreshUserInfoEvent can
                        // reload the user info.
                        EventBus.getDefault().post(RefreshUserInfoEvent())
                        ToastUtils.showToast(this, "认证成功")
                        finish()
                    }
                    else -> {
                        ToastUtils.showToast(this, "认证失败")
                    }
                }
            }
        })
    }

    private fun showChoseImageDialog() {
        // Both card clicks share this one dialog instance; only the side flag differs between
        // them.
        if (mTakePhotoDialog == null) {
            mTakePhotoDialog = TakePhotoDialog.newInstance(true, false)
        }

        mTakePhotoDialog!!.show(supportFragmentManager, "TakePhoto")
    }

    private fun initClickListener() {
        FrontIDCard.click {
            isFrontIDCard = true
            showChoseImageDialog()
        }
        ReverseSideIDCard.click {
            isFrontIDCard = false
            showChoseImageDialog()
        }

        // Starting state: confirm is disabled and drawn at 0.7 alpha until a watcher below finds
        // both fields filled.
        mTvConfirm.isEnabled = false
        mTvConfirm.alpha = 0.7f

        mEtName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Both watchers run the same check, so editing either field re-evaluates the button.
            // Text is trimmed first: a name of "  " with ID "123" keeps the button disabled.
            override fun afterTextChanged(s: Editable?) {
                val name = mEtName.text.toString().trim()
                val idCard = mEtIdCard.text.toString().trim()
                if (name.isNotEmpty() && idCard.isNotEmpty()) {
                    mTvConfirm.isEnabled = true
                    mTvConfirm.alpha = 1f
                } else {
                    mTvConfirm.isEnabled = false
                    mTvConfirm.alpha = 0.7f
                }
            }
        })
        mEtIdCard.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                val name = mEtName.text.toString().trim()
                val idCard = mEtIdCard.text.toString().trim()
                if (name.isNotEmpty() && idCard.isNotEmpty()) {
                    mTvConfirm.isEnabled = true
                    mTvConfirm.alpha = 1f
                } else {
                    mTvConfirm.isEnabled = false
                    mTvConfirm.alpha = 0.7f
                }
            }
        })

        // The checks run in order: empty name, empty ID, then ID pattern. The first failure turns
        // that field and its underline red, shakes it and returns before any request is made.
        mTvConfirm.click {
            val name = mEtName.text.toString()

            if (name.isEmpty()) {
                ToastUtils.showToast(this@VerifiedActivity, "请输入您的真实姓名")
                mEtName.setTextColor(resources.getColor(R.color.color_E02020))
                nameLine.setBackgroundColor(resources.getColor(R.color.color_E02020))
                val shake = AnimationUtils.loadAnimation(applicationContext, R.anim.shake)
                mEtName.startAnimation(shake)
                return@click
            }

            val idCard = mEtIdCard.text.toString()

            if (idCard.isEmpty()) {
                ToastUtils.showToast(this@VerifiedActivity, "请输入您的身份证号")
                mEtIdCard.setTextColor(resources.getColor(R.color.color_E02020))
                idCardLine.setBackgroundColor(resources.getColor(R.color.color_E02020))
                val shake = AnimationUtils.loadAnimation(applicationContext, R.anim.shake)
                mEtIdCard.startAnimation(shake)
                return@click
            }

            // On a mismatch with REGEX_ID_CARD18 the IdCardWrong label is also shown; a later
            // match hides it again.
            val idCardIsRight = RegexConstants.match(RegexConstants.REGEX_ID_CARD18, idCard)
            if (!idCardIsRight) {
                ToastUtils.showToast(this@VerifiedActivity, "身份证号错误")
                mEtIdCard.setTextColor(resources.getColor(R.color.color_E02020))
                idCardLine.setBackgroundColor(resources.getColor(R.color.color_E02020))
                val shake = AnimationUtils.loadAnimation(applicationContext, R.anim.shake)
                mEtIdCard.startAnimation(shake)
                IdCardWrong.visibility = View.VISIBLE
                return@click
            } else {
                IdCardWrong.visibility = View.INVISIBLE
            }


            // If no user info is stored, the tap ends here with no message. Otherwise the stored
            // mobile is sent with the untrimmed name and ID.
            SPUtils.getUserInfo()?.also {
                mViewModel.verifiedUser(it.mobile, name, idCard)
            }
        }

    }

    private fun initFocusListener() {
        // Runs on both gaining and losing focus and restores the normal text and underline colors
        // that a failed check turned red.
        mEtName.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            Tracker.onFocusChange(v, hasFocus)
            mEtName.setTextColor(resources.getColor(R.color.color_333333))
            nameLine.setBackgroundColor(resources.getColor(R.color.color_EEEEEE))
        }

        mEtIdCard.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            Tracker.onFocusChange(v, hasFocus)
            mEtIdCard.setTextColor(resources.getColor(R.color.color_333333))
            idCardLine.setBackgroundColor(resources.getColor(R.color.color_EEEEEE))
            // The ID field's listener also hides the wrong-format label, so the error clears as
            // soon as the user returns to the field.
            IdCardWrong.visibility = View.INVISIBLE
        }
    }

    /**
     * Results are told apart only by request code and RESULT_OK, so a cancelled pick changes
     * nothing. Each branch shows a preview and then uploads, with the side taken from
     * isFrontIDCard.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cropped image goes up through the same front/back upload calls as gallery and camera
        // picks, never through the avatar upload.
        if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            val resultUri = UCrop.getOutput(data!!)
            // A null crop output leaves both the preview and the upload untouched.
            resultUri?.let { uri ->
                if (isFrontIDCard) {
                    GlideUtils.loadImage(this, uri, imageView = FrontIDCardImg)
                } else {
                    GlideUtils.loadImage(this, uri, imageView = ReverseSideIDCardImg)
                }
                if (isFrontIDCard) mViewModel.uploadFrontIDCard(uri) else mViewModel.uploadReverseSideIDCard(uri)
            }

        } else if (requestCode == 1002 && resultCode == RESULT_OK) {
            // picked from the gallery
            val uris = Matisse.obtainResult(data)
            // Only the first selected uri is used; any further selections are ignored.
            if (uris.isNotEmpty()) {
                uris[0]?.let {
                    if (isFrontIDCard) {
                        GlideUtils.loadImage(this, it, imageView = FrontIDCardImg)
                    } else {
                        GlideUtils.loadImage(this, it, imageView = ReverseSideIDCardImg)
                    }
                    if (isFrontIDCard) {
                        mViewModel.uploadFrontIDCard(it)
                    } else {
                        mViewModel.uploadReverseSideIDCard(it)
                    }
                }
            }
        } else if (requestCode == 1001 && resultCode == RESULT_OK) {
            // taken with the camera
            val uri = mTakePhotoDialog?.getCameraUri()
            // If the dialog was never created or reports no uri, nothing is shown or uploaded.
            if (uri != null) {
                if (isFrontIDCard) {
                    GlideUtils.loadImage(this, uri, imageView = FrontIDCardImg)
                } else {
                    GlideUtils.loadImage(this, uri, imageView = ReverseSideIDCardImg)
                }
                // The !! holds because uri was just read from this same dialog. If getCameraPhoto
                // returns null, the preview stays but no upload is sent.
                val file = mTakePhotoDialog!!.getCameraPhoto()
                if (file != null) {
                    if (isFrontIDCard) {
                        mViewModel.uploadFrontIDCard(uri, file)
                    } else {
                        mViewModel.uploadReverseSideIDCard(uri, file)
                    }
                }
            }
        }
    }

    /**
     * The kotlinx synthetic view references used above, such as mEtName and FrontIDCardImg,
     * resolve against this layout.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_verified
    }

    override fun getMViewModelVariableId(): Int {
        return -1
    }
}
