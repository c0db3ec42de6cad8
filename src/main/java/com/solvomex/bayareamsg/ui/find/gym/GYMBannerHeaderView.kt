/*
 * Builds a banner header: the gym_banner layout is inflated once at construction, and setData
 * binds a list of FindBanner to a paging widget with a row of dot indicators. With more than one
 * item, a timer advances the page every 12 seconds, and a page-change listener redraws the dots
 * for the current position. With one item the dots are hidden. Each setData first disposes the
 * previous timer and removes the previous listener, so repeated calls do not stack them. The
 * caller takes the view from getRootView, attaches it itself, and calls destroy() to stop the
 * timer.
 */
package com.solvomex.bayareamsg.ui.find.gym

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.FindBanner
import com.solvomex.bayareamsg.widget.viewpager.SViewPager
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class GYMBannerHeaderView(val context: Context) {
    private var mRootView: View? = null
    private lateinit var mBannerViewpager: SViewPager
    private lateinit var points: LinearLayout
    private var pointSelect: Int = R.drawable.point_gym_select
    private var pointUnSelect: Int = R.drawable.point_gym_normal
    private var mBannerAdapter: GYMBannerAdapter? = null
    private var disposable: Disposable? = null
    private var mPageChangeListener: ViewPager.OnPageChangeListener? = null

    init {
        val inflater = LayoutInflater.from(context)
        // Inflated without a parent, so the view is not attached here and the caller must add the
        // view from getRootView to its own hierarchy.
        mRootView = inflater.inflate(R.layout.gym_banner, null)
        mBannerViewpager = mRootView!!.findViewById(R.id.viewpager)
        points = mRootView!!.findViewById(R.id.points)
        pointSelect =  R.drawable.point_gym_select
        pointUnSelect = R.drawable.point_gym_normal
    }

    fun getRootView(): View{
        return mRootView!!
    }

    fun setData(data: List<FindBanner>?){
        // A null or empty list returns early and leaves any earlier banners, dots and timer in
        // place.
        if(data?.size?:0 > 0){
            setViewPager(data!!)
        }
    }

    /**
     * Rebuilds every dot on each call. The dot at pos is 5dp wide and as tall as the container;
     * every other dot is 5dp by 5dp. Each dot has a 5dp left margin. For example, 3 items with pos
     * 1 give three views, and only the middle one uses pointSelect.
     */
    private fun setPoint(data: List<FindBanner>, pos: Int) {
        points.removeAllViews()
        for(i in 0 until data.size){
            val view = View(context)
            if(i == pos){
                val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                params.width = context.resources.getDimension(R.dimen.dp_5).toInt()
                params.leftMargin = context.resources.getDimension(R.dimen.dp_5).toInt()
                view.layoutParams = params
                view.background = context.resources.getDrawable(pointSelect)
            }else{
                val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                params.width = context.resources.getDimension(R.dimen.dp_5).toInt()
                params.height = context.resources.getDimension(R.dimen.dp_5).toInt()
                params.leftMargin = context.resources.getDimension(R.dimen.dp_5).toInt()
                view.layoutParams = params
                view.background = context.resources.getDrawable(pointUnSelect)
            }
            points.addView(view)
        }
    }

    private fun setViewPager(data: List<FindBanner>) {
        // Disposing the old timer and removing the old listener before rebinding keeps a second
        // setData from running two timers or drawing dots for a stale list.
        disposable?.dispose()
        mPageChangeListener?.let { mBannerViewpager.removeOnPageChangeListener(it) }
        mBannerAdapter = GYMBannerAdapter(context,data)
        mBannerViewpager.adapter = mBannerAdapter
        mBannerViewpager.offscreenPageLimit = 3
        mBannerViewpager.setClipChildren(false)
        // Passes true only when there is more than one item to page through.
        mBannerViewpager.setCanScroll(data.size > 1)
        if(data.size > 1){
            points.visibility = View.VISIBLE
            setPoint(data,0)
            // Advances one page every 12 seconds, with the first step after 12 seconds. It is
            // switched to the main thread because it changes currentItem. It runs until destroy()
            // or the next setData disposes it.
            disposable = Flowable.interval(12, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    mBannerViewpager.currentItem = mBannerViewpager.currentItem + 1
                }
                .subscribe()
            mBannerViewpager.addOnPageChangeListener(object :
                ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int,positionOffset: Float,positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                    if(data.size > 1){
                        // The modulo maps any position back into the list: with 3 items, position
                        // 4 lights dot 1.
                        setPoint(data, position % data.size)
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {

                }
            }.also { mPageChangeListener = it })
        }else{
            // For a single item, the dots are cleared as well as hidden, so no dots from an
            // earlier list remain.
            points.removeAllViews()
            points.visibility = View.GONE
        }
    }

    fun destroy(){
        // Only the timer is stopped; the page-change listener stays attached to the pager.
        disposable?.dispose()
    }
}
