/*
 * Builds a discovery screen whose list header is filled by a chain of view-model requests: banner,
 * icons, coupon visibility, tickets, music shows, exhibitions, activities, then a paged
 * recommendation list. setData resets the page and starts the chain by asking for the banner. Each
 * observer, on success, fills one part of FindHeaderView and fires the next request, so the order
 * is fixed and a failure stops every later stage. Any FAIL or ERROR shows the error view, stops
 * the refresh spinner and hides the skeleton; retry, empty click and pull-to-refresh all restart
 * from setData. Recommendation results either build or reset the adapter on the first page or
 * append on later pages.
 */
package com.solvomex.bayareamsg.ui.find

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.cwh.mvvm_base.base.Status
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.adapter.SimpleLoadMoreView
import com.cwh.mvvm_base.base.view.BaseFragment
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.ethanhua.skeleton.Skeleton
import com.ethanhua.skeleton.SkeletonScreen
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Show
import com.solvomex.bayareamsg.ui.find.calendar.CalendarActivity
import com.solvomex.bayareamsg.ui.find.search.SearchAllActivity
import kotlinx.android.synthetic.main.fragment_find.view.*

class FindFragment : BaseFragment<FindViewModel, ViewDataBinding>() {
    companion object {
        const val FIND_TAG = "Find"
        /**
         * Puts the given tag into the fragment arguments under the key "tag".
         */
        fun newInstance(tag: String) = FindFragment().apply {
            arguments = Bundle().apply {
                putString("tag", tag)
            }
        }
    }

    // Assigned in initDataAndView; every success branch writes into it, so it must exist before
    // the first response is delivered.
    lateinit var findHeaderView: FindHeaderView
    private var mAdapter: FindAdapter? = null
    // Set only when the banner reports LOADING on the first page; every failure branch hides it
    // through a safe call because it may still be null.
    var skeletonScreen: SkeletonScreen? = null
    override val mViewModel: FindViewModel by viewModels()
    val initPage = 1
    // Next recommendation page to request; a value equal to initPage marks a fresh load, which
    // decides both the skeleton display and whether results replace or append. After the first
    // page is shown it becomes 2, so load-more asks for page 2.
    var mPage = initPage // 当前页码
    private val loadSize = 20
    private var page = 1

    // Creates the header before wiring clicks and starting the load, since the observers and
    // initData write into it.
    override fun initDataAndView() {
        findHeaderView = FindHeaderView(mActivity)
        initClickListener()
        requireView().mRecyclerView.layoutManager =
            LinearLayoutManager(mActivity)
        setData()
    }

    override fun onResume() {
        super.onResume()
    }

    private fun initClickListener() {
        //搜索
        requireView().mEdtSearch.click {
            val intent = Intent(context, SearchAllActivity::class.java)
            startActivity(intent)
        }
        //日历
        requireView().mDate.click {
            startActivity(Intent(context, CalendarActivity::class.java))
        }
    }

    // Resetting mPage makes the next banner LOADING show the skeleton again and makes the next
    // recommendation result replace the list instead of appending.
    private fun setData() {
        mPage = initPage
        mViewModel.getBanner()
    }

    override fun createTipDialog() {
        mLoadingDialog = LoadingDialog(mActivity)
    }

    override fun initViewObserver() {
        val viewModel = mViewModel

        // Restarts the whole chain and switches to the content view at once, before any new data
        // has arrived.
        requireView().mStateLayout.setOnErrorClick {
            setData()
            requireView().mStateLayout.showContentView()
        }

        requireView().mStateLayout.setOnEmptyClick {
            setData()
            requireView().mStateLayout.showContentView()
        }

        requireView().mRefreshLayout.setOnRefreshListener {
            setData()
        }

        // The banner is the only stage whose LOADING state does anything, and only on a fresh
        // load: it turns on the refresh spinner and binds a frozen, non-shimmering skeleton from
        // fragment_find_skeleton over the list.
        viewModel.mBanner.observe(this, Observer {
            when (it.status) {
                Status.LOADING -> {
                    if (mPage == initPage) {
                        requireView().mRefreshLayout.isRefreshing = true
                        skeletonScreen = Skeleton.bind(requireView().mRecyclerView)
                            .shimmer(false)
                            .frozen(true)
                            .load(R.layout.fragment_find_skeleton)
                            .show()
                    }
                }
                Status.FAIL, Status.ERROR -> {
                    requireView().mStateLayout.showErrorView()
                    requireView().mRefreshLayout.isRefreshing = false
                    skeletonScreen?.hide()
                }
                Status.SUCCESS -> {
                    findHeaderView.setBanner(it.data)
                    // The next stage is requested only after the banner succeeded; every following
                    // observer repeats this pattern.
                    viewModel.getFindIcon()
                }
            }
        })

        viewModel.mFindIcon.observe(this, Observer {
            when (it.status) {
                Status.LOADING -> {

                }
                Status.FAIL, Status.ERROR -> {
                    requireView().mStateLayout.showErrorView()
                    requireView().mRefreshLayout.isRefreshing = false
                    skeletonScreen?.hide()
                }
                Status.SUCCESS -> {
                    findHeaderView.setFindIcon(it.data)
                    viewModel.getCouponVisible()
                }
            }
        })

        viewModel.mCoupon.observe(this, Observer {
            when (it.status) {
                Status.LOADING -> {

                }
                Status.FAIL, Status.ERROR -> {
                    requireView().mStateLayout.showErrorView()
                    requireView().mRefreshLayout.isRefreshing = false
                    skeletonScreen?.hide()
                }
                Status.SUCCESS -> {
                    // The non-null assertion throws if a successful coupon result carries null
                    // data.
                    findHeaderView.setCouponVisible(it.data!!)
                    viewModel.getTicketList()
                }
            }
        })

        viewModel.mTicketList.observe(this, Observer {
            when (it.status) {
                Status.LOADING -> {

                }
                Status.FAIL, Status.ERROR -> {
                    requireView().mStateLayout.showErrorView()
                    requireView().mRefreshLayout.isRefreshing = false
                    skeletonScreen?.hide()
                }
                Status.SUCCESS -> {
                    findHeaderView.setTicketList(it.data)
                    viewModel.getMusicShowList()
                }
            }
        })

        viewModel.mMusicShowList.observe(this, Observer {
            when (it.status) {
                Status.LOADING -> {

                }
                Status.FAIL, Status.ERROR -> {
                    requireView().mStateLayout.showErrorView()
                    requireView().mRefreshLayout.isRefreshing = false
                    skeletonScreen?.hide()
                }
                Status.SUCCESS -> {
                    findHeaderView.setMusicShowList(it.data)
                    viewModel.getExhibitionList()
                }
            }
        })


        viewModel.mExhibitionList.observe(this, Observer {
            when (it.status) {
                Status.LOADING -> {

                }
                Status.FAIL, Status.ERROR -> {
                    requireView().mStateLayout.showErrorView()
                    skeletonScreen?.hide()
                    requireView().mRefreshLayout.isRefreshing = false
                }
                Status.SUCCESS -> {
                    findHeaderView.setExhibitionList(it.data)
                    viewModel.getActiviceList()
                }
            }
        })


        viewModel.mActiviceList.observe(this, Observer {
            when (it.status) {
                Status.LOADING -> {

                }
                Status.FAIL, Status.ERROR -> {
                    requireView().mStateLayout.showErrorView()
                    skeletonScreen?.hide()
                    requireView().mRefreshLayout.isRefreshing = false
                }
                Status.SUCCESS -> {
                    findHeaderView.setActivitiesAdapterList(it.data)
                    // Asks for the first recommendation page with mPage, which setData reset to
                    // initPage, and a page size of loadSize (20).
                    mViewModel.getRecommendList(mPage, loadSize)
                }
            }
        })


        // Handles both the first page and load-more pages. For example, a refresh sets mPage to 1,
        // so the result goes to initData; scrolling to the end then calls getRecommendList(2, 20),
        // and that result goes to loadMoreData because mPage is 2. A failed load-more also
        // replaces the screen with the error view.
        viewModel.mRecommend.observe(this, Observer {
            when (it.status) {
                Status.LOADING -> {

                }
                Status.FAIL, Status.ERROR -> {
                    requireView().mStateLayout.showErrorView()
                    skeletonScreen?.hide()
                    requireView().mRefreshLayout.isRefreshing = false
                }
                Status.SUCCESS -> {
                    requireView().mRefreshLayout.isRefreshing = false
                    if (mPage == initPage) {
                        initData(it.data)
                    } else {
                        loadMoreData(it.data)
                    }
                }
            }
        })

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_find
    }

    override fun getMViewModelVariableId(): Int {
        return -1
    }


    // The recommend header section is shown only when the page has items. On the first call this
    // creates the adapter, adds the load-more view and puts the header at index 0. Later calls
    // reattach the same adapter with a new layout manager and replace its data.
    private fun initData(shows: List<Show>?) {
        requireView().mStateLayout.showContentView()
        val list: MutableList<Show> = mutableListOf()
        if (!shows.isNullOrEmpty()) {
            list.addAll(shows)
            findHeaderView.getRootView().findViewById<RelativeLayout>(R.id.mRecommend).visibility = View.VISIBLE
        } else {
            findHeaderView.getRootView().findViewById<RelativeLayout>(R.id.mRecommend).visibility = View.GONE
        }
        if (mAdapter == null) {
            mAdapter = FindAdapter(mActivity, list)
            requireView().mRecyclerView.adapter = mAdapter
            mAdapter!!.setLoadMoreView(SimpleLoadMoreView(mActivity))
            mAdapter!!.addHeaderView(findHeaderView.getRootView(), 0, LinearLayout.VERTICAL)
            // mPage is read when the listener runs, not when it is created, so each trigger
            // requests the page after the last one loaded.
            mAdapter!!.setOnLoadMoreListener {
                mViewModel.getRecommendList(mPage, loadSize)
            }
        } else {
            requireView().mRecyclerView.adapter = mAdapter
            requireView().mRecyclerView.layoutManager =
                LinearLayoutManager(mActivity)
            mAdapter!!.setNewData(list)
        }
        // Advances even when the first page was empty, so the next load-more asks for page 2.
        mPage++
    }

    // A non-empty page is appended, load-more is marked done and mPage advances. A null or empty
    // page ends loading with loadNoMoreData and leaves mPage unchanged; for example, if page 3
    // returns nothing, mPage stays 3.
    private fun loadMoreData(shows: List<Show>?) {
        if (!shows.isNullOrEmpty()) {
            mAdapter?.addData(shows.toMutableList())
            mAdapter?.loadMoreSuccess()
            mPage++
        } else {
            mAdapter?.loadNoMoreData()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
