/*
 * Shows the signed-in user's profile, filled from the user info that SPUtils stores, and lets the
 * user replace the avatar. Tapping the avatar opens TakePhotoDialog. The camera, gallery or crop
 * result comes back through onActivityResult, is previewed at once, and is handed to the view
 * model. The view model reports success or failure through mUploadUserIcon, which sets the review
 * badge or restores the stored avatar. EventBus registration in initDataAndView is paired with
 * unregistration in onDestroy, so nickname changes made on another screen reach the label while
 * this screen is alive.
 */
package com.solvomex.bayareamsg.ui.account

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer

import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.view.BaseActivity
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.cwh.mvvm_base.utils.ToastUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.event.ModifyNickNameSuccessEvent
import com.solvomex.bayareamsg.utils.GlideUtils
import com.solvomex.bayareamsg.utils.SPUtils
import com.solvomex.bayareamsg.widget.RPToolbar
import com.solvomex.bayareamsg.widget.picsel.TakePhotoDialog
import com.yalantis.ucrop.UCrop
import com.zhihu.matisse.Matisse

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * description 用户信息页面
 */
class UserInfoActivity : BaseActivity<UserInfoViewModel, ViewDataBinding>() {

    /**
     * Created through the viewModels() delegate, so it is scoped to this activity and shared by
     * the observer and the result handler.
     */
    override val mViewModel: UserInfoViewModel by viewModels()
    /**
     * Stays null until the avatar is first tapped. It is kept afterwards because the camera branch
     * of onActivityResult reads cameraUri and cameraPhoto from this same instance.
     */
    private var mTakePhotoDialog: TakePhotoDialog? = null

    override fun initDataAndView() {
        // Must come before any ModifyNickNameSuccessEvent can be posted, or
        // onModifyNickNameSuccess is never called.
        EventBus.getDefault().register(this)
        val mToolbar: Toolbar = findViewById(R.id.mToolbar)
        RPToolbar.newBuilder(mToolbar)
            .setBackImgClickListener {
                onBackPressed()
            }
            .setBackIconIsShow(true)
            .setToolBarTitle(R.string.user_info)


        //头像
        val mIcon: ImageView = findViewById(R.id.mIcon)
        mIcon.click {
            showChoseImageDialog()
        }

        //志愿者认证
        val mRlVolunteerCertification: RelativeLayout = findViewById(R.id.mRlVolunteerCertification)
        mRlVolunteerCertification.click {
        }

        // Also runs again after a failed upload to put back the stored avatar and badge.
        setUserInfo()
    }

    override fun initViewObserver() {
        super.initViewObserver()
        // Acts only on a non-null contentIfNotHandled value. True sets the badge to under review,
        // matching status 0 in setUserInfo. False reloads everything from storage.
        mViewModel.mUploadUserIcon.observe(this, Observer {
            it.contentIfNotHandled?.let { status ->
                if (status) {
                    ToastUtils.showToast(this, "头像上传成功")
                    val mImgState: TextView = findViewById(R.id.mImgState)
                    mImgState.visibility = View.VISIBLE
                    val mImgState2: TextView = findViewById(R.id.mImgState)
                    mImgState2.text = "审核中"
                } else {
                    ToastUtils.showToast(this, "头像上传失败")
                    // The preview goes back to the saved picture.
                    setUserInfo()
                }
            }

        })
    }

    private fun showChoseImageDialog() {
        // Lazy creation means every later tap reuses the same dialog, so the camera fields it
        // holds stay reachable.
        if (mTakePhotoDialog == null) {
            mTakePhotoDialog = TakePhotoDialog.newInstance(true, false)
        }
        mTakePhotoDialog!!.show(supportFragmentManager, "TakePhoto")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_userinfo
    }

    override fun getMViewModelVariableId(): Int {
        return -1
    }

    override fun createLoadTipDialog() {
        mLoadingDialog = LoadingDialog(this)
    }

    /**
     * Requests are told apart by code: UCrop.REQUEST_CROP for a crop, 1002 for a gallery pick,
     * 1001 for a camera shot. Any result other than RESULT_OK falls through every branch and
     * leaves the preview unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            val resultUri = UCrop.getOutput(data!!)
            if (resultUri != null) {
                val mIcon: ImageView = findViewById(R.id.mIcon)
                // The preview uses img_head as both placeholder and error image. It is shown
                // before the view model call, so the user sees the new picture while the upload
                // runs.
                GlideUtils.loadCircleImage(
                    this,
                    resultUri,
                    R.mipmap.img_head,
                    R.mipmap.img_head,
                    mIcon
                )
                mViewModel.getAliOSSSTS(resultUri)
            }
        } else if (requestCode == 1002 && resultCode == RESULT_OK) {
            // 相册选择结果
            val uriList = Matisse.obtainResult(data)
            if (uriList.isNotEmpty()) {
                // Only the first picked item is used; any further selections are ignored.
                val uri = uriList[0]
                if (uri != null) {
                    val mIcon: ImageView = findViewById(R.id.mIcon)
                    GlideUtils.loadCircleImage(this, uri, R.mipmap.img_head, R.mipmap.img_head, mIcon)
                    mViewModel.getAliOSSSTS(uri)
                }
            }
        } else if (requestCode == 1001 && resultCode == RESULT_OK) {
            // 拍照结果
            val uri = mTakePhotoDialog?.cameraUri
            if (uri != null) {
                val mIcon: ImageView = findViewById(R.id.mIcon)
                GlideUtils.loadCircleImage(this, uri, R.mipmap.img_head, R.mipmap.img_head, mIcon)
                // The camera branch previews from cameraUri but calls the view model only when
                // cameraPhoto is also non-null. With a null photo, the preview changes yet nothing
                // is handed on.
                val photo = mTakePhotoDialog!!.cameraPhoto
                if (photo != null) {
                    mViewModel.getAliOSSSTS(uri, photo)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initDataAndView, so the bus holds no reference to a
        // destroyed activity.
        EventBus.getDefault().unregister(this)
    }

    private fun setUserInfo() {
        // Read once per call. Every field below goes through ?., so a null userInfo yields null
        // statuses rather than an exception.
        val userInfo = SPUtils.getUserInfo()
        //用户头像
        val headIcon = userInfo?.headpic ?: ""
        val mIcon: ImageView = findViewById(R.id.mIcon)
        GlideUtils.loadCircleImage(
            this,
            headIcon,
            R.mipmap.img_head,
            R.mipmap.img_head,
            mIcon
        )
        //用户头像状态 //是否审核通过 -1 为不通过,0默认，未审核，1为审核通过
        val isCheckHeadPic = userInfo?.isckheadpic

        // Only -1, 0 and 1 are handled. Any other value, null included, leaves the badge's
        // visibility and text as they were.
        if (isCheckHeadPic == -1) { //未通过
            val mImgState: TextView = findViewById(R.id.mImgState)
            mImgState.visibility = View.VISIBLE
            val mImgState2: TextView = findViewById(R.id.mImgState)
            mImgState2.text = "未通过"
        } else if (isCheckHeadPic == 0) { //未审核
            val mImgState: TextView = findViewById(R.id.mImgState)
            mImgState.visibility = View.VISIBLE
            val mImgState2: TextView = findViewById(R.id.mImgState)
            mImgState2.text = "审核中"
        } else if (isCheckHeadPic == 1) { //审核通过
            val mImgState: TextView = findViewById(R.id.mImgState)
            mImgState.visibility = View.GONE
        }


        //用户名
        val mTvNickName: TextView = findViewById(R.id.mTvNickName)
        val nickName = userInfo?.nickname
        mTvNickName.text = nickName
        //用户手机
        val mTvPhoneNum: TextView = findViewById(R.id.mTvPhoneNum)
        val mobile = userInfo?.mobile
        mTvPhoneNum.text = mobile

        //实名认证 ischeckidcard 0 为未认证 1为已认证
        val isCheckIdCard = userInfo?.ischeckidcard
        val truename = userInfo?.truename
        // Every value except 0, null included, takes the certified branch and shows truename with
        // the certification icon.
        if (isCheckIdCard == 0) {
            val mTvIdCard: TextView = findViewById(R.id.mTvIdCard)
            mTvIdCard.text = "未认证"
            val mTvIdCard1: TextView = findViewById(R.id.mTvIdCard)
            mTvIdCard1.setTextColor(resources.getColor(R.color.color_A7A7A7))
        } else {
            val mTvIdCard: TextView = findViewById(R.id.mTvIdCard)
            mTvIdCard.text = truename
            val mTvIdCard1: TextView = findViewById(R.id.mTvIdCard)
            mTvIdCard1.setTextColor(resources.getColor(R.color.color_333333))
            val mTvIdCard2: TextView = findViewById(R.id.mTvIdCard)
            val drawable = resources.getDrawable(R.mipmap.icon_certification)
            // getDimension returns pixels as a float and toInt truncates it, so 52.5 px becomes
            // 52.
            val dp20 = resources.getDimension(R.dimen.dp_20).toInt()
            // 注意：此处必须执行setBounds
            drawable.setBounds(0, 0, dp20, dp20)
            // setCompoundDrawables draws the icon at the bounds set just above, to the left of the
            // text. Without those bounds it would have no size.
            mTvIdCard2.setCompoundDrawables(drawable, null, null, null)
        }
        //实名认证-信息页面-认证页面
        val mRlVerified: RelativeLayout = findViewById(R.id.mRlVerified)
        mRlVerified.click {
            // Uses the userInfo captured when setUserInfo last ran. Status 0 opens
            // VerifiedActivity; null userInfo or any other status opens CertifiedActivity.
            if (userInfo != null && userInfo.ischeckidcard == 0) { //未认证
                val intent = Intent(this, VerifiedActivity::class.java)
                startActivity(intent)
            } else {
                val intent = Intent(this, CertifiedActivity::class.java)
                startActivity(intent)
            }
        }

        //志愿者认证
        //是否是志愿者 ischeckvoluneteer 0 为不是 1是志愿者
        val ischeckvoluneteer = userInfo?.ischeckvoluneteer
        // Same rule as the ID card row: only 0 counts as not certified, and any other value shows
        // the volunteer icon.
        if (ischeckvoluneteer == 0) {
            val mTvVolunteerCertification = findViewById<TextView>(R.id.mTvVolunteerCertification)
            mTvVolunteerCertification.text = "未认证"
            val mTvVolunteerCertification1: TextView = findViewById(R.id.mTvVolunteerCertification)
            mTvVolunteerCertification1.setTextColor(resources.getColor(R.color.color_A7A7A7))
        } else {
            val mTvVolunteerCertification = findViewById<TextView>(R.id.mTvVolunteerCertification)
            mTvVolunteerCertification.text = "已认证"
            val mTvVolunteerCertification1: TextView = findViewById(R.id.mTvVolunteerCertification)
            mTvVolunteerCertification1.setTextColor(resources.getColor(R.color.color_333333))
            val mTvVolunteerCertification2: TextView = findViewById(R.id.mTvVolunteerCertification)
            val drawable = resources.getDrawable(R.mipmap.icon_volunteer)
            val dp20 = resources.getDimension(R.dimen.dp_20).toInt()
            // 注意：此处必须执行setBounds
            drawable.setBounds(0, 0, dp20, dp20)
            mTvVolunteerCertification2.setCompoundDrawables(drawable, null, null, null)
        }

        //修改昵称
        val mRlNickName: RelativeLayout = findViewById(R.id.mRlNickName)
        mRlNickName.click {
            val intent = Intent(this, ModifyNickNameActivity::class.java)
            // Re-read at click time, so the extra carries whatever nickname is stored at that
            // moment rather than the value captured when this listener was set.
            val userInfo2 = SPUtils.getUserInfo()
            intent.putExtra("nickName", userInfo2?.nickname)
            startActivity(intent)
        }
    }

    /**
     * 修改昵称成功回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onModifyNickNameSuccess(event: ModifyNickNameSuccessEvent) {
        // Delivered on the main thread, so the view can be updated directly. Only the label
        // changes here; stored user info is not written by this method.
        val mTvNickName: TextView = findViewById(R.id.mTvNickName)
        mTvNickName.text = event.nickName
    }
}
