/*
 * Full-screen image viewer that reads image URLs from the launching intent, shows each in a
 * zoomable PhotoView inside a ViewPager and opens at the requested image. A long press loads the
 * image bytes on an IO thread, decodes a bitmap, tries to read a QR code from it, then fills and
 * shows a bottom-sheet dialog on the main thread. Saving from that dialog first asks for storage
 * permissions and then writes the bitmap as a JPEG.
 */
package com.solvomex.bayareamsg.ui.webview

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.cwh.mvvm_base.base.view.BaseActivity
import com.cwh.mvvm_base.utils.LogUtils
import com.cwh.mvvm_base.utils.ToastUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.utils.ImageSaveUtil
import com.solvomex.bayareamsg.utils.QRCodeParseUtils
import com.solvomex.bayareamsg.utils.Util
import com.solvomex.bayareamsg.widget.ImgLongClickBottomSheetDialog
import com.solvomex.bayareamsg.widget.Listener
import com.solvomex.bayareamsg.widget.RPToolbar
import com.yanzhenjie.permission.AndPermission
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import uk.co.senab.photoview.PhotoView

class PhotoBrowserActivity : BaseActivity<WebViewModel, ViewDataBinding>() {

    private var mUrl: String? = null
    private var mTitle: String? = null
    override val mViewModel: WebViewModel by viewModels()
    private var isDirectClose: Boolean = false

    /**
     * Created on the first long press and reused afterwards; each press overwrites its bitmap,
     * image and qrCodeResult.
     */
    private var imgLongClickDialog: ImgLongClickBottomSheetDialog? =null

    /**
     * Asked for by requestPermission before any bitmap is written to the album.
     */
    private val mPermissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    override fun getLayoutId(): Int {
        return R.layout.activity_photobrower
    }

    override fun getMViewModelVariableId(): Int {
        return -1
    }

    /**
     * window.statusBarColor is only available from API 21, hence the annotation.
     */
    @RequiresApi(21)
    override fun initDataAndView() {
        val toolBar = RPToolbar.newBuilder(findViewById<View>(R.id.mToolbar) as Toolbar)
            .setBackImgClickListener {
                onBackPressed()
            }
        toolBar.setBackIconIsShow(true)
        // Converts a 15dp gap to pixels, e.g. density 3.0 gives 45 px between pages.
        this.findViewById<ViewPager>(R.id.mPager).pageMargin= (15* resources.displayMetrics.density).toInt()
        // May be null; the adapter dereferences it with !!, so a missing extra throws once the
        // pager asks for the count.
        val imgUrlList: ArrayList<String>? = intent.getStringArrayListExtra("imageUrls")

        this.findViewById<View>(R.id.mToolbar).setBackgroundColor(Color.BLACK)

        //设置状态栏颜色为黑色
        window.statusBarColor = Color.BLACK

        // Each page view is built on demand and returned as its own key object, which
        // isViewFromObject matches by identity.
        this.findViewById<ViewPager>(R.id.mPager).adapter = object : PagerAdapter() {
            override fun getCount(): Int {
                return imgUrlList!!.size
            }

            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view === `object`
            }


            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val photoView = PhotoView(this@PhotoBrowserActivity)
                photoView.isEnabled = true
                photoView.scaleType = ImageView.ScaleType.FIT_CENTER
                // Glide loads asynchronously, so the PhotoView is added and returned before the
                // image appears.
                Glide.with(this@PhotoBrowserActivity).load(imgUrlList!!.get(position)).into(photoView)
                // Returning true consumes the long press so no click follows it.
                photoView.setOnLongClickListener {
                    showImgLongClickDialog(imgUrlList!!.get(position))
                    true
                }
                container.addView(photoView)
                return photoView
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                // Removes exactly the view that instantiateItem added for this position.
                container.removeView(`object` as View)
            }
        }
        val curImageUrl: String? = intent.getStringExtra("curImageUrl")

        // Selects the first page whose URL equals curImageUrl; the return skips the fallback
        // below. With no match, or no curImageUrl, the pager opens at the "current" index (previewImage
        // passes it), else page 0.
        if (!curImageUrl.isNullOrEmpty()) {
            for (i in 0 until imgUrlList!!.size) {
                if (curImageUrl.equals(imgUrlList!!.get(i))) {
                    this.findViewById<ViewPager>(R.id.mPager).currentItem = i
                    return
                }
            }
        }
        // Falls back to the "current" index, or page 0 when that extra is absent.
        this.findViewById<ViewPager>(R.id.mPager).currentItem = intent.getIntExtra("current", 0)
    }

    fun showImgLongClickDialog(url: String) {
        if (imgLongClickDialog == null) {
            imgLongClickDialog = ImgLongClickBottomSheetDialog(this, object : Listener {
                override fun saveImg(bitmap: Bitmap) {
                    requestPermission(bitmap)
                }
            })
        }
        // The body runs on an IO thread through subscribeOn, so the byte fetch and QR decoding
        // stay off the main thread.
        val rxListener: Observable<String> =
            Observable.create { subscriber ->
                var pic = Util.getPicFromBytes(Util.getHtmlByteArray(url), null)
                // The dialog holds this bitmap and hands it back through saveImg when the user
                // chooses to save.
                imgLongClickDialog!!.bitmap = pic
                val qrCode = QRCodeParseUtils.syncDecodeQRCode(pic)
                if (qrCode.isNullOrEmpty()) {
                    // A null or empty decode result is sent as the literal text "null", which the
                    // subscriber below tests for.
                    subscriber.onNext("null")
                } else {
                    subscriber.onNext(qrCode)
                }
                subscriber.onComplete() // 别忘记这句，否则不会回调观察者的onComplete方法
            }
        rxListener.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { s ->
                if ( s == "null"){
                    LogUtils.d("Observable", "isNullOrEmpty")
                    // The flag tells the dialog whether a QR code was found in the image.
                    imgLongClickDialog!!.setImg(url,false)
                }else{
                    LogUtils.d("Observable", "isNoEmpty$s")
                    imgLongClickDialog!!.setImg(url,true)
                }
                // Receives either the decoded QR text or "null".
                imgLongClickDialog!!.qrCodeResult = s
                imgLongClickDialog!!.show()
            }



    }

    /**
     * On grant the bitmap is saved as a JPEG at quality 100 and a toast confirms it; onDenied is
     * empty, so a refusal does nothing visible.
     */
    private fun requestPermission(bitmap: Bitmap) {
        AndPermission.with(this)
            .runtime()
            .permission(mPermissions)
            .onGranted { permissions ->
                ImageSaveUtil.saveAlbum(this@PhotoBrowserActivity,bitmap,Bitmap.CompressFormat.JPEG,100,true)
                ToastUtils.showToast(this@PhotoBrowserActivity,"保存成功")
            }
            .onDenied {
            }
            .start()
    }
}
