/*
 * Builds the header for a gym listing screen. It holds three lists: categories in a five-column
 * grid, coupons in a vertical list and venues in a horizontal row. Callers take the inflated view
 * from getRootView and fill each list through its setter. Each setter hides its section on null or
 * empty data, creates the adapter the first time it gets data and swaps in new data after that.
 * Setting coupons also starts a one-second ticker that counts down each coupon and calls
 * onTimerOver when it stops; destory stops that ticker.
 */
package com.solvomex.bayareamsg.ui.find.gym

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cwh.mvvm_base.base.click
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Coupon
import com.solvomex.bayareamsg.model.GYMCategory
import com.solvomex.bayareamsg.model.ThemeActivities
import com.solvomex.bayareamsg.ui.find.coupon.CouponGuideActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class GYMHeaderView(val context: Context) {

    private var mRootView: View? = null
    private var gymCategoryAdapter: GYMCategoryAdapter? = null
    private var venueAdapter: VenueAdapter? = null
    private var couponAdapter: CouponAdapter? = null
    /**
     * Both callbacks are lateinit and every use checks isInitialized first. If one is never
     * assigned, coupon clicks or timer ends are dropped without error.
     */
    lateinit var onCouponItemClick: (Coupon) -> Unit
    lateinit var onTimerOver: () -> Unit
    /**
     * Holds the running countdown ticker. setCouponList disposes it before it can start another,
     * so two tickers never decrement the same coupons.
     */
    var subscribe: Disposable? = null
        get() = field

    init {
        mRootView = View.inflate(context, R.layout.layout_gym_header, null)
        mRootView?.apply {
            findViewById<RecyclerView>(R.id.gymCategoryRV).apply {
                layoutManager = GridLayoutManager(this@GYMHeaderView.context, 5)
            }
            findViewById<RecyclerView>(R.id.discountContentRecyclerView).apply {
                layoutManager = LinearLayoutManager(this@GYMHeaderView.context, RecyclerView.VERTICAL, false)
            }
            findViewById<RecyclerView>(R.id.venueRecyclerView).apply {
                layoutManager = LinearLayoutManager(this@GYMHeaderView.context, RecyclerView.HORIZONTAL, false)
            }
            // The "more discounts" row opens CouponGuideActivity with the extra "type" set to
            // "notice".
            findViewById<RelativeLayout>(R.id.mMoreDisDiscount).click {
                val intent = Intent(this@GYMHeaderView.context, CouponGuideActivity::class.java)
                intent.putExtra("type", "notice")
                this@GYMHeaderView.context.startActivity(intent)
            }
        }
    }

    fun getRootView(): View {
        // mRootView is assigned in init, so this non-null assertion holds once construction
        // finishes.
        return mRootView!!
    }

    fun setGYMCategoryList(data: MutableList<GYMCategory>?) {
        getRootView().findViewById<RecyclerView>(R.id.gymCategoryRV).visibility =
            if (data != null && data.isNotEmpty()) View.VISIBLE else View.GONE
        if (data != null && data.isNotEmpty()) {
            // Appends a blank GYMCategory to the caller's own list. For example, four categories
            // become five grid cells.
            data.add(GYMCategory())
            if (gymCategoryAdapter == null) {
                gymCategoryAdapter =
                    GYMCategoryAdapter(context, data.toMutableList())
                getRootView().findViewById<RecyclerView>(R.id.gymCategoryRV).adapter =
                    gymCategoryAdapter
            } else {
                gymCategoryAdapter!!.setNewData(data.toMutableList())
            }
        }
    }

    fun setCouponList(data: MutableList<Coupon>?) {
        // Runs before the emptiness check, so passing null or an empty list also stops any
        // countdown in progress.
        subscribe?.dispose()
        getRootView().findViewById<RelativeLayout>(R.id.mMoreDisDiscount).visibility =
            if (data != null && data.isNotEmpty()) View.VISIBLE else View.GONE
        getRootView().findViewById<RecyclerView>(R.id.discountContentRecyclerView).visibility =
            if (data != null && data.isNotEmpty()) View.VISIBLE else View.GONE
        if (data != null && data.isNotEmpty()) {
            if (couponAdapter == null) {
                couponAdapter =
                    CouponAdapter(context, data.toMutableList())
                getRootView().findViewById<RecyclerView>(R.id.discountContentRecyclerView).adapter =
                    couponAdapter
                // Registered only when the adapter is first created. Positions are looked up in
                // the adapter's current data.
                couponAdapter!!.onItemClick = {
                    if (this::onCouponItemClick.isInitialized) {
                        // The click handler receives an adapter position, and the coupon is read
                        // from the adapter's current data at that position.
                        onCouponItemClick.invoke(couponAdapter!!.mData[it])
                    }
                }
            } else {
                couponAdapter!!.setNewData(data.toMutableList())
            }
            // The ticker starts only when coupons exist. It is restarted on each non-empty update.
            setTimer()
        }
    }


    private fun setTimer() {
        // The first tick fires one second after subscribing. Results are observed on the main
        // thread, so the adapter is changed on the UI thread.
        subscribe =
            Observable.interval(1, TimeUnit.SECONDS)
                .doOnSubscribe { }
                .subscribeOn(AndroidSchedulers.mainThread())
                .take(Long.MAX_VALUE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Decrements each countdown in place. For example, a countdown of 2 becomes 1
                    // on the first tick and 0 on the second.
                    for (e in couponAdapter!!.mData) {
                        e.countdown = e.countdown - 1
                        // On reaching zero, the ticker stops and onTimerOver fires. Coupons after
                        // that one are not decremented on that tick, and notifyDataSetChanged is
                        // skipped. Coupons whose runstatus is 303 don't stop the ticker at zero
                        // and keep counting into negatives.
                        if (e.runstatus != 303 && e.countdown == 0L) {
                            if (this::onTimerOver.isInitialized) {
                                onTimerOver.invoke()
                            }
                            subscribe?.dispose()
                            subscribe = null
                            return@subscribe
                        }
                    }
                    couponAdapter!!.notifyDataSetChanged()
                }, {
                    // A ticker error is handled like a finished countdown: the callback fires and
                    // the subscription is cleared.
                    if (this::onTimerOver.isInitialized) {
                        onTimerOver.invoke()
                    }
                    subscribe?.dispose()
                    subscribe = null
                }, {
                    // The completion path does the same cleanup as the error path.
                    if (this::onTimerOver.isInitialized) {
                        onTimerOver.invoke()
                    }
                    subscribe?.dispose()
                    subscribe = null
                })
    }

    /**
     * Disposes the ticker but leaves subscribe holding the disposed reference.
     */
    fun destory() {
        subscribe?.dispose()
    }

    /**
     * Shows or hides the "more venues" row together with the venue list.
     */
    fun setVenueList(data: MutableList<ThemeActivities>?) {
        getRootView().findViewById<RelativeLayout>(R.id.moreVenue).visibility =
            if (data != null && data.isNotEmpty()) View.VISIBLE else View.GONE
        getRootView().findViewById<RecyclerView>(R.id.venueRecyclerView).visibility =
            if (data != null && data.isNotEmpty()) View.VISIBLE else View.GONE
        if (data != null && data.isNotEmpty()) {
            if (venueAdapter == null) {
                venueAdapter = VenueAdapter(context, data.toMutableList())
                getRootView().findViewById<RecyclerView>(R.id.venueRecyclerView).adapter =
                    venueAdapter
            } else {
                venueAdapter!!.setNewData(data.toMutableList())
            }
        }
    }
}
