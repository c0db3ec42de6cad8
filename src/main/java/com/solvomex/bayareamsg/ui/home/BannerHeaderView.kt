/*
 * Builds the header that hosts the banner carousel and its row of page-indicator dots. The view is
 * inflated once at construction, then setData either hides the banner area for an empty list or
 * hands the list to setViewPager, which installs a fresh BannerAdapter. With more than one banner
 * it enables swiping, draws the dots, and starts a twelve-second auto-advance timer plus a page
 * listener that moves the highlighted dot. The timer and listener from an earlier setData are
 * removed first, and destroy must be called to stop the timer when the header goes away.
 */
package com.solvomex.bayareamsg.ui.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.isVisible
import androidx.viewpager.widget.ViewPager
import com.cwh.mvvm_base.utils.DisplayUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Content
import com.solvomex.bayareamsg.widget.viewpager.SViewPager
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class BannerHeaderView(val context: Context) {

    private var mRootView: View? = null
    private lateinit var mBannerViewpager: SViewPager
    private lateinit var points: LinearLayout
    private var mBannerAdapter: BannerAdapter? = null
    private var disposable: Disposable? = null
    private var pageChangeListener: ViewPager.OnPageChangeListener? = null

    init {
        val layoutInflater = LayoutInflater.from(this.context)
        // Inflated without a parent, so the caller must add getRootView() to its own layout.
        mRootView = layoutInflater.inflate(R.layout.banner, null)
        mBannerViewpager = mRootView!!.findViewById(R.id.viewpager)
        mBannerViewpager.pageMargin = DisplayUtils.dip2px(context, 10.0f)
        points = mRootView!!.findViewById(R.id.points)
    }

    fun getRootView(): View {
        return mRootView!!
    }

    /**
     * Null or empty data only hides the banner container and leaves the pager untouched.
     */
    fun setData(data: MutableList<Content>?) {
        if (!data.isNullOrEmpty()) {
            mRootView?.findViewById<View>(com.touchtv.nanshan.R.id.banner)?.isVisible = true
            mRootView?.findViewById<View>(com.touchtv.nanshan.R.id.noData)?.isVisible = false
            setViewPager(data!!)
        } else {
            mRootView?.findViewById<View>(com.touchtv.nanshan.R.id.banner)?.isVisible = false
        }
    }

    /**
     * Rebuilds every dot on each call: one 5dp-wide view per banner with a 5dp left margin, the
     * dot at pos drawn with point_select and the rest with point_normal.
     */
    private fun setPoint(data: MutableList<Content>, pos: Int) {
        points.removeAllViews()
        for (i in 0 until data.size) {
            val point = View(context)
            if (i == pos) {
                val params =
                    LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT)
                params.width = context.resources.getDimension(R.dimen.dp_5).toInt()
                params.leftMargin = context.resources.getDimension(R.dimen.dp_5).toInt()
                point.layoutParams = params
                point.background =
                    context.resources.getDrawable(R.drawable.point_select)
            } else {
                val params =
                    LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT)
                params.width = context.resources.getDimension(R.dimen.dp_5).toInt()
                params.leftMargin = context.resources.getDimension(R.dimen.dp_5).toInt()
                point.layoutParams = params
                point.background =
                    context.resources.getDrawable(R.drawable.point_normal)
            }
            points.addView(point)
        }
    }

    private fun setViewPager(data: MutableList<Content>) {
        // Clears the previous timer and listener so repeated setData calls don't stack
        // auto-advance ticks or indicator updates.
        disposable?.dispose()
        pageChangeListener?.let { mBannerViewpager.removeOnPageChangeListener(it) }
        pageChangeListener = null
        mBannerAdapter = BannerAdapter(context, data)
        mBannerViewpager.adapter = mBannerAdapter

        mBannerViewpager.offscreenPageLimit = 3
        mBannerViewpager.setClipChildren(false)
        // A single banner can't be swiped and gets no dots, timer or listener.
        mBannerViewpager.setCanScroll(data.size > 1)
        if (data.size > 1) {
            points.visibility = View.VISIBLE
            setPoint(data, 0)
            //轮播图滚动
            disposable = Flowable.interval(12, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    // Stepping forward by one works indefinitely because the adapter reports a
                    // huge count and wraps the index itself.
                    mBannerViewpager.currentItem = mBannerViewpager.currentItem + 1
                }
                .subscribe()

            val listener = object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    // Pager positions grow without bound, so they are reduced modulo the list
                    // size, e.g. position 5 with 3 banners lights dot 2.
                    setPoint(data, position % data.size)
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            }
            pageChangeListener = listener
            mBannerViewpager.addOnPageChangeListener(listener)
        } else {
            points.removeAllViews()
            points.visibility = View.GONE
        }
    }

    /**
     * Stops only the auto-advance timer; the page listener stays attached to the pager.
     */
    fun destroy() {
        disposable?.dispose()

    }
}
