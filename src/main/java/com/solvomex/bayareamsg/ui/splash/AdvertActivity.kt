/*
 * Shows a full-screen splash advert and a skip countdown, then opens MainActivity and finishes.
 * onCreate loads the banner image from the "content" extra and wires the two clicks. onResume
 * starts the countdown and onPause disposes it, so the countdown runs only while the screen is in
 * front. The countdown ends in MainActivity whether it completes or fails. A click on a linked
 * banner also opens MainActivity, but passes the banner on.
 */
package com.solvomex.bayareamsg.ui.splash

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import androidx.databinding.ViewDataBinding
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.view.BaseActivity
import com.cwh.mvvm_base.base.viewmodel.NoViewModel
import com.cwh.mvvm_base.utils.DisplayUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.FindBanner
import com.solvomex.bayareamsg.ui.main.MainActivity
import com.solvomex.bayareamsg.utils.GlideUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_advert.*
import java.util.concurrent.TimeUnit

class AdvertActivity : BaseActivity<NoViewModel, ViewDataBinding>() {

    /**
     * The lazy delegate creates the placeholder ViewModel only on first access.
     */
    override val mViewModel: NoViewModel by lazy { createViewModel(this, NoViewModel::class.java) }


    override fun getLayoutId(): Int = R.layout.activity_advert
    override fun getMViewModelVariableId(): Int = -1

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            DisplayUtils.setSystemUI(this@AdvertActivity, true)
        }
        // With no "content" extra, no image is loaded and the banner gets no click handler, so
        // only the countdown or skip button can leave the screen.
        val content = intent.getParcelableExtra<FindBanner>("content")
        if (content != null) {
            // A null picurl becomes an empty URL, and splash_bg is passed for both fallback
            // drawable arguments.
            GlideUtils.loadImage(this, content.picurl ?: "", R.mipmap.splash_bg, R.mipmap.splash_bg, mImgTop)
            // Only banners with a link open MainActivity with the banner attached
            mImgTop.click {
                if (!content.link.isNullOrEmpty()) {
                    // The countdown is disposed first so that its completion cannot start a second
                    // MainActivity.
                    mDisposable?.dispose()
                    val intent = Intent(this, MainActivity::class.java)
                    intent.putExtra("content", content)
                    startActivity(intent)
                    overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)
                    finish()
                }
            }
        }
        // Skipping relies on onPause to dispose the countdown.
        countdown.click {
            startActivity(Intent(this, MainActivity::class.java))
            overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)
            finish()
        }

    }

    private var mDisposable: Disposable? = null
    /**
     * The remaining seconds persist across pause and resume, so resuming continues the count
     * rather than restarting at 5.
     */
    private var mTimeCount = 5L

    override fun onResume() {
        super.onResume()
        startCountDown()
    }

    override fun onPause() {
        super.onPause()
        mDisposable?.dispose()
    }

    private fun startCountDown() {
        // take(mTimeCount) reads the remaining count at subscribe time. From 5, the label shows 5
        // and then 4, 3, 2, 1, 0 once per second, and completion follows the fifth tick. If the
        // count is already 0, the stream completes at once.
        mDisposable = Observable.interval(1, TimeUnit.SECONDS).doOnSubscribe {
            countdown.text = "跳过 $mTimeCount"
        }.subscribeOn(AndroidSchedulers.mainThread()).take(mTimeCount).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            mTimeCount--
            countdown.text = "跳过 $mTimeCount"
        }, {
            // Errors lead to MainActivity, the same as completion, so the user is never left on
            // this screen.
            startActivity(Intent(this, MainActivity::class.java))
            overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)
            finish()
        }, {
            startActivity(Intent(this, MainActivity::class.java))
            overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)
            finish()
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        mDisposable?.dispose()
    }
}
