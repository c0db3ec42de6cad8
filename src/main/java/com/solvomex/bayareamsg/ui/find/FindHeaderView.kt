/*
 * Builds the header block of a find screen from one inflated layout: a banner, a four-column icon
 * grid and four horizontal carousels for tickets, music shows, exhibitions and themed activities.
 * The constructor inflates the layout, sets up the layout managers and wires header rows to open
 * their activities. Each setter later receives one data set, shows or hides its section and either
 * creates that section's adapter or hands the existing one new data. Adapters are created lazily
 * on the first non-empty data, so a section never emptied stays adapter-less until data arrives.
 */
package com.solvomex.bayareamsg.ui.find

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cwh.mvvm_base.base.click
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.FindBanner
import com.solvomex.bayareamsg.model.Page
import com.solvomex.bayareamsg.model.Show
import com.solvomex.bayareamsg.model.ThemeActivities
import com.solvomex.bayareamsg.ui.find.coupon.CouponCenterActivity
import com.solvomex.bayareamsg.ui.find.discount.DiscountActivity
import com.solvomex.bayareamsg.ui.find.music.MusicActivity
import com.solvomex.bayareamsg.ui.find.search.SearchExhibitionActivity
import com.solvomex.bayareamsg.ui.find.subject.SubjectActivity

/**
 * Holds only a Context and builds its own view tree; callers insert getRootView() into their
 * screen and then call the setters in any order.
 */
class FindHeaderView(val context: Context) {
    private var mRootView: View? = null
    /**
     * Created once in init; setBanner forwards to it and does nothing if it were null.
     */
    private var bannerHeaderView: FindBannerHeaderView? = null
    /**
     * Each adapter starts null and is created on the first non-empty call to its setter, then
     * reused for all later calls.
     */
    private var findKingAdapter: FindKingAdapter? = null
    private var ticketAdapter: TicketAdapter? = null
    private var musicShowAdapter: MusicShowAdapter? = null
    private var exhibitionAdapter: ExhibitionAdapter? = null
    private var activitiesAdapter: ActivitiesAdapter? = null


    /**
     * Runs before any setter, so mRootView is assigned before getRootView() can be reached.
     */
    init {
        mRootView = View.inflate(context, R.layout.layout_find_header, null)
        mRootView?.let { rootView ->
            bannerHeaderView = FindBannerHeaderView(context)
            // The banner view is built separately and added into the mBanner container rather than
            // being part of this layout.
            rootView.findViewById<FrameLayout>(R.id.mBanner).addView(bannerHeaderView?.rootView)

            // Four columns in vertical order, so for example eight icons fill two rows.
            rootView.findViewById<RecyclerView>(R.id.mRvKing).layoutManager = GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false)

            rootView.findViewById<RecyclerView>(R.id.mRvTickets).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

            rootView.findViewById<RecyclerView>(R.id.mMusicFestivalRecycleView).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

            rootView.findViewById<RecyclerView>(R.id.mRvExhibition).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

            rootView.findViewById<RecyclerView>(R.id.mRvActivities).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

            // Each header row starts a new activity through the given Context; the rows carry no
            // data from the lists set later.
            rootView.findViewById<RelativeLayout>(R.id.mGYMCoupon).click {
                context.startActivity(Intent(context, CouponCenterActivity::class.java))
            }

            rootView.findViewById<RelativeLayout>(R.id.mTickets).click {
                context.startActivity(Intent(context, DiscountActivity::class.java))
            }

            rootView.findViewById<RelativeLayout>(R.id.mRLExhibition).click {
                context.startActivity(Intent(context, SearchExhibitionActivity::class.java))
            }

            rootView.findViewById<FrameLayout>(R.id.musicFestival).click{
                context.startActivity(Intent(context, MusicActivity::class.java))
            }

            rootView.findViewById<RelativeLayout>(R.id.mMoreActivities).click {
                context.startActivity(Intent(context, SubjectActivity::class.java))
            }
        }
    }

    /**
     * Throws if mRootView is null; every setter goes through this call, so all of them depend on
     * init having inflated the layout.
     */
    fun getRootView(): View {
        return mRootView!!
    }

    /**
     * A null or empty list hides both the header row and the carousel, which also removes the tap
     * target for DiscountActivity.
     */
    fun setTicketList(data: List<Show>?) {
        if (data?.isNotEmpty() == true) {
            getRootView().findViewById<RelativeLayout>(R.id.mTickets).visibility = View.VISIBLE
            getRootView().findViewById<RecyclerView>(R.id.mRvTickets).visibility = View.VISIBLE
            // The first non-empty list attaches a new adapter; later lists go to setNewData as a
            // fresh mutable copy, so the caller's list is never handed over directly.
            if (ticketAdapter == null) {
                ticketAdapter = TicketAdapter(context, data.toMutableList())
                getRootView().findViewById<RecyclerView>(R.id.mRvTickets).adapter = ticketAdapter
            } else {
                ticketAdapter?.setNewData(data.toMutableList())
            }
        } else {
            getRootView().findViewById<RelativeLayout>(R.id.mTickets).visibility = View.GONE
            getRootView().findViewById<RecyclerView>(R.id.mRvTickets).visibility = View.GONE
        }
    }

    /**
     * The count label comes from the page's count, while visibility comes from whether its list
     * has items, and the two can disagree.
     */
    fun setMusicShowList(data: Page<Show>?) {
        // A null page hides the section and resets the label to a count of zero.
        if (data == null) {
            getRootView().findViewById<FrameLayout>(R.id.musicFestival).visibility = View.GONE
            getRootView().findViewById<TextView>(R.id.musicshownum).text = "共0场演出票正在热抢"
        } else {
            getRootView().findViewById<TextView>(R.id.musicshownum).text = "共${data.count}场演出票正在热抢"
            val list = data.list
            // With a page whose count is 12 but whose list is empty, the label is first set to 12
            // and then overwritten with 0 below as the section is hidden.
            if (list?.isNotEmpty() == true) {
                getRootView().findViewById<FrameLayout>(R.id.musicFestival).visibility = View.VISIBLE
                if (musicShowAdapter == null) {
                    musicShowAdapter = MusicShowAdapter(context, list.toMutableList())
                    getRootView().findViewById<RecyclerView>(R.id.mMusicFestivalRecycleView).adapter = musicShowAdapter
                } else {
                    musicShowAdapter?.setNewData(list.toMutableList())
                }
            } else {
                getRootView().findViewById<FrameLayout>(R.id.musicFestival).visibility = View.GONE
                getRootView().findViewById<TextView>(R.id.musicshownum).text = "共0场演出票正在热抢"
            }
        }
    }

    /**
     * Same show/hide and lazy-adapter pattern as setTicketList, applied to the exhibition header
     * row and carousel.
     */
    fun setExhibitionList(data: List<Show>?) {
        if (data?.isNotEmpty() == true) {
            getRootView().findViewById<RelativeLayout>(R.id.mRLExhibition).visibility = View.VISIBLE
            getRootView().findViewById<RecyclerView>(R.id.mRvExhibition).visibility = View.VISIBLE
            if (exhibitionAdapter == null) {
                exhibitionAdapter = ExhibitionAdapter(context, data.toMutableList())
                getRootView().findViewById<RecyclerView>(R.id.mRvExhibition).adapter = exhibitionAdapter
            } else {
                exhibitionAdapter?.setNewData(data.toMutableList())
            }
        } else {
            getRootView().findViewById<RelativeLayout>(R.id.mRLExhibition).visibility = View.GONE
            getRootView().findViewById<RecyclerView>(R.id.mRvExhibition).visibility = View.GONE
        }
    }

    /**
     * Hiding here also removes the mMoreActivities row that opens SubjectActivity.
     */
    fun setActivitiesAdapterList(data: List<ThemeActivities>?) {
        if (data?.isNotEmpty() == true) {
            getRootView().findViewById<RelativeLayout>(R.id.mMoreActivities).visibility = View.VISIBLE
            getRootView().findViewById<RecyclerView>(R.id.mRvActivities).visibility = View.VISIBLE
            if (activitiesAdapter == null) {
                activitiesAdapter = ActivitiesAdapter(context, data.toMutableList())
                getRootView().findViewById<RecyclerView>(R.id.mRvActivities).adapter = activitiesAdapter
            } else {
                activitiesAdapter?.setNewData(data.toMutableList())
            }
        } else {
            getRootView().findViewById<RelativeLayout>(R.id.mMoreActivities).visibility = View.GONE
            getRootView().findViewById<RecyclerView>(R.id.mRvActivities).visibility = View.GONE
        }
    }

    /**
     * Null or empty handling is left entirely to the banner view; this class does not hide the
     * mBanner container.
     */
    fun setBanner(data: List<FindBanner>?) {
        bannerHeaderView?.setData(data)
    }

    /**
     * Only the icon grid itself is toggled, since this section has no separate header row.
     */
    fun setFindIcon(data: List<FindBanner>?) {
        if (data?.isNotEmpty() == true) {
            getRootView().findViewById<RecyclerView>(R.id.mRvKing).visibility = View.VISIBLE
            if (findKingAdapter == null) {
                findKingAdapter = FindKingAdapter(context, data.toMutableList())
                getRootView().findViewById<RecyclerView>(R.id.mRvKing).adapter = findKingAdapter
            } else {
                findKingAdapter?.setNewData(data.toMutableList())
            }
        } else {
            getRootView().findViewById<RecyclerView>(R.id.mRvKing).visibility = View.GONE
        }
    }

    /**
     * Independent of any list data; it only toggles the coupon row that init wired to open
     * CouponCenterActivity.
     */
    fun setCouponVisible(isVisible: Boolean) {
        getRootView().findViewById<RelativeLayout>(R.id.mGYMCoupon).visibility = if (isVisible) View.VISIBLE else View.GONE
    }
}
