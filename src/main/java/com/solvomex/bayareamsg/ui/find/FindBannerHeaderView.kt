/*
 * Builds a banner header: a view pager plus a row of indicator views, inflated from find_banner. A
 * non-empty list passed to setData rebuilds the pager's adapter. With more than one item it also
 * enables swiping, draws the indicators, starts a timer that moves the pager forward every 12
 * seconds on the main thread, and adds a page listener that redraws the indicators. Each rebuild
 * first disposes the previous timer and removes the previous listener. destroy only stops the
 * timer.
 */
package com.solvomex.bayareamsg.ui.find

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.viewpager.widget.ViewPager

import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.FindBanner
import com.solvomex.bayareamsg.ui.find.gym.GYMBannerAdapter
import com.solvomex.bayareamsg.widget.viewpager.SViewPager

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class FindBannerHeaderView(val context: Context) {

    private val mRootView: View
    private var mBannerAdapter: GYMBannerAdapter? = null
    private lateinit var mBannerViewpager: SViewPager
    private var disposable: Disposable? = null
    private var mPageChangeListener: ViewPager.OnPageChangeListener? = null
    private lateinit var points: LinearLayout
    private var pointSelect = R.drawable.point_gym_select
    private var pointUnSelect = R.drawable.point_gym_select

    val rootView: View
        get() = mRootView

    init {
        val inflater = LayoutInflater.from(this.context)
        // The view is inflated with no parent, so the root's layout attributes are not applied
        // here. The owner has to add rootView to its own container.
        mRootView = inflater.inflate(R.layout.find_banner, null)
        mBannerViewpager = mRootView.findViewById(R.id.viewpager)
        points = mRootView.findViewById(R.id.points)
    }

    /**
     * A null or empty list does nothing, so any banner already shown stays as it is.
     */
    fun setData(data: List<FindBanner>?) {
        if (data != null && data.isNotEmpty()) {
            setViewPager(data)
        }
    }

    /**
     * Rebuilds every indicator on each call. The one at pos gets the dp_10 × dp_3 size and the
     * others get dp_5 × dp_3, each with a dp_5 left margin. For example, with 4 items and pos 2,
     * the third view is the wide one.
     */
    private fun setPoint(data: List<FindBanner>,pos: Int) {
        points.removeAllViews()
        for (index in data.indices) {
            val point = View(context)
            if (index == pos) {
                val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                params.width = context.resources.getDimension(R.dimen.dp_10).toInt()
                params.height = context.resources.getDimension(R.dimen.dp_3).toInt()
                params.leftMargin = context.resources.getDimension(R.dimen.dp_5).toInt()
                point.layoutParams = params
                point.background = context.resources.getDrawable(pointSelect)
            } else {
                val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                params.width = context.resources.getDimension(R.dimen.dp_5).toInt()
                params.height = context.resources.getDimension(R.dimen.dp_3).toInt()
                params.leftMargin = context.resources.getDimension(R.dimen.dp_5).toInt()
                point.layoutParams = params
                point.background = context.resources.getDrawable(pointUnSelect)
            }
            points.addView(point)
        }
    }

    private fun setViewPager(data: List<FindBanner>) {
        // Without this, calling setData again would leave the old timer running and the old
        // listener attached. Timers would then stack and move the pager more than once per tick.
        disposable?.dispose()
        mPageChangeListener?.let { mBannerViewpager.removeOnPageChangeListener(it) }
        mBannerAdapter = GYMBannerAdapter(context, data)
        mBannerViewpager.adapter = mBannerAdapter
        mBannerViewpager.setOffscreenPageLimit(3)
        // Turning off child clipping lets pages draw past the pager's own bounds.
        mBannerViewpager.setClipChildren(false)
        mBannerViewpager.setCanScroll(data.size > 1)
        if (data.size > 1) {
            points.visibility = View.VISIBLE
            setPoint(data, 0)
            // advance the banner every 12 seconds
            disposable = Flowable.interval(12, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { mBannerViewpager.currentItem = mBannerViewpager.currentItem + 1 }
                .subscribe()
            mBannerViewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                override fun onPageSelected(position: Int) {
                    if (data.size > 1) {
                        // Page positions can exceed the list size because the timer keeps counting
                        // up, so the remainder picks the indicator. For example, with 3 banners,
                        // position 4 selects indicator 1.
                        setPoint(data, position % data.size)
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {

                }
            }.also { mPageChangeListener = it })
        } else {
            // With a single banner, swiping is already off, no timer starts, and the indicators
            // are removed and hidden.
            points.removeAllViews()
            points.visibility = View.GONE
        }
    }

    fun destroy() {
        // Only the auto-advance timer is stopped; the page listener and the adapter stay attached
        // to the pager.
        if (disposable != null) disposable!!.dispose()
    }

}
