/*
 * Shows one channel's news list under a banner header, loading page 1 on first visibility, on
 * pull-to-refresh and on error or empty clicks. setNewsList asks HomeViewModel for a page of news
 * and for the banners, and the two LiveData observers in initViewObserver react to each status.
 * mPage is the shared cursor: it decides whether a successful result replaces the list or is
 * appended, and it moves forward only after a non-empty page.
 */
package com.solvomex.bayareamsg.ui.home

import androidx.core.os.bundleOf
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.cwh.mvvm_base.base.Status
import com.cwh.mvvm_base.base.adapter.SimpleLoadMoreView
import com.cwh.mvvm_base.base.adapter.refreshAfterLoadMore
import com.cwh.mvvm_base.base.view.BaseLazyFragment
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.ethanhua.skeleton.Skeleton
import com.ethanhua.skeleton.SkeletonScreen
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Content
import kotlinx.android.synthetic.main.fragment_homecontent.*

/**
 * 首页内容页，按频道加载新闻列表与轮播图
 */
class HomeContentFragment() :
    BaseLazyFragment<HomeViewModel, ViewDataBinding>() {
    // Keeping the channel in arguments lets it survive when Android recreates the fragment through
    // the no-argument constructor.
    constructor(channel: String) : this() { arguments = bundleOf("channel" to channel) }
    // Throws if the fragment was built without a channel argument.
    val channel get() = requireArguments().getString("channel")!!

    override val mViewModel: HomeViewModel by viewModels()
    private var mAdapter: HomeContentAdapter? = null
    private val initPage = 1
    // Next page to request; it starts at 1 and is reset there before every full reload.
    private var mPage = initPage
    private val loadSize = 20
    private lateinit var bannerHeaderView:BannerHeaderView
    private var skeletonScreen: SkeletonScreen? = null
    override fun getLayoutId(): Int = R.layout.fragment_homecontent

    override fun getMViewModelVariableId(): Int = -1

    override fun initDataAndView() {
        bannerHeaderView = BannerHeaderView(mActivity)
        mRecyclerView.layoutManager = LinearLayoutManager(mActivity)
        mRefreshLayout.setOnRefreshListener {
            mAdapter.refreshAfterLoadMore {
                mPage = initPage
                setNewsList()
            }
        }
        // Error and empty clicks reload from page 1 just as pull-to-refresh does.
        mStateLayout.setOnErrorClick {
            mPage = initPage
            setNewsList()
            mStateLayout.showContentView()
        }
        mStateLayout.setOnEmptyClick {
            mPage = initPage
            setNewsList()
            mStateLayout.showContentView()
        }
    }

    override fun createTipDialog() {
        mLoadingDialog = LoadingDialog(mActivity)
    }

    override fun initViewObserver() {
        // Only SUCCESS is handled, so a failed banner request leaves the header as it was.
        mViewModel.mBanner.observe(this, {
            when (it.status) {
                Status.SUCCESS -> {
                    bannerHeaderView.setData(it.data?.toMutableList())
                }
            }
        })
        mViewModel.mMedia.observe(this, {
            when (it.status) {
                Status.LOADING -> {
                    // The spinner and skeleton appear only for a first-page load; later pages use
                    // the adapter's load-more footer instead.
                    if (mPage == initPage) {
                        mRefreshLayout.isRefreshing = true
                        skeletonScreen = Skeleton.bind(mRecyclerView)
                            .shimmer(false)
                            .frozen(true)
                            .load(R.layout.fragment_homecontent_skeleton)
                            .show()
                    }
                }
                Status.FAIL, Status.ERROR -> {
                    mRefreshLayout.isRefreshing = false
                    skeletonScreen?.hide()
                    // On page 1 the whole list gives way to the error view; on later pages only
                    // the footer fails, and because mPage is unchanged a retry asks for the same
                    // page.
                    if (mPage == initPage) mStateLayout.showErrorView() else mAdapter?.loadFail()
                }
                Status.SUCCESS -> {
                    mRefreshLayout.isRefreshing = false
                    // mPage is only advanced in initData/loadMoreData and a refresh waits for a
                    // pending load-more, so it still holds the page that was requested.
                    if (mPage == initPage) initData(it.data) else loadMoreData(it.data)
                }
            }
        })
    }

    private fun setNewsList() {
        mViewModel.getNewsList(channel, mPage, loadSize)
        // Banners are always requested as page 1 with size 5, whatever page the news list is on.
        mViewModel.getBanner(channel,1,5)
    }

    private fun initData(list: List<Content>?) {
        if (!list.isNullOrEmpty()) {
            mStateLayout.showContentView()
            // The adapter is created once, together with the banner header and the load-more
            // listener.
            if (mAdapter == null) {
                mAdapter =
                    HomeContentAdapter(
                        mActivity,
                        list.toMutableList()
                    )
                mRecyclerView.adapter = mAdapter
                mAdapter!!.setLoadMoreView(SimpleLoadMoreView(mActivity))
                mAdapter!!.addHeaderView(bannerHeaderView.getRootView(),0,1)
                mAdapter!!.setOnLoadMoreListener{
                    // mPage is read when load-more fires, so after page 1 succeeds and mPage
                    // becomes 2, this requests page 2.
                    mViewModel.getNewsList(channel, mPage, loadSize)
                }
            } else {
                // Setting the adapter and layout manager again puts the real list back after the
                // LOADING branch bound a skeleton to mRecyclerView.
                mRecyclerView.run {
                    adapter = mAdapter
                    layoutManager = LinearLayoutManager(mActivity)
                }
                mAdapter!!.setNewData(list.toMutableList())
            }
            mPage++
        } else {
            // An empty first page shows the empty message and leaves mPage at 1.
            mStateLayout.emplyMessage("暂无新闻", R.mipmap.icon_empty_collect)
        }
    }

    private fun loadMoreData(list: List<Content>?) {
        if (!list.isNullOrEmpty()) {
            mAdapter?.addData(list.toMutableList())
            mAdapter?.loadMoreSuccess()
            mPage++
        } else {
            // An empty later page ends load-more without advancing mPage.
            mAdapter?.loadNoMoreData()
        }
    }

    override fun onFragmentVisibleToUser() {

    }

    // The first load happens here, not in initDataAndView.
    override fun onFragmentFirstVisible() {
        mPage = initPage
        setNewsList()
    }

    override fun onDestroy() {
        super.onDestroy()
        bannerHeaderView.destroy()
    }
}
