/*
 * Shows a screen of gym categories grouped into titled sections. initViewObserver sends the
 * category request and observes mGYMCategoryList. LOADING starts the refresh spinner, ERROR or
 * FAIL shows the error view, and SUCCESS passes the list to handleData. handleData folds
 * neighbouring items with equal attrs into AllGYMCategory sections and hands them to initData,
 * which shows either the empty view or the sections. Retry from the error or empty view and
 * pull-to-refresh all re-run the same request.
 */
package com.solvomex.bayareamsg.ui.find.gym

import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.cwh.mvvm_base.base.Status
import com.cwh.mvvm_base.base.view.BaseActivity
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.AllGYMCategory
import com.solvomex.bayareamsg.model.GYMCategory
import com.solvomex.bayareamsg.widget.RPToolbar
import kotlinx.android.synthetic.main.activity_gym.*

class GYMAllCategoryActivity : BaseActivity<GYMViewModel, ViewDataBinding>() {
    override val mViewModel by viewModels<GYMViewModel> ()
    private var mAdapter: GYMAllCategoryAdapter? = null
    private val initPage = 1
    // Incremented by initData and loadMoreData after each non-empty result.
    private var mPage = 1
    private val loadSize = 20

    override fun getLayoutId(): Int = R.layout.activity_gym

    override fun getMViewModelVariableId(): Int = -1

    override fun initDataAndView() {
        RPToolbar.newBuilder(mToolbar as Toolbar)
                .setBackImgClickListener { onBackPressed() }
                .setBackIconIsShow(true)
                .setToolBarTitle("全部分类")

        recyclerView.apply {
            layoutManager = LinearLayoutManager(this@GYMAllCategoryActivity)
        }
    }

    override fun createLoadTipDialog() {
        mLoadingDialog = LoadingDialog(this)
    }

    override fun initViewObserver() {
        mViewModel.apply {
            // Sends the first request before the observer is attached; LiveData still delivers the
            // latest value once observe registers.
            setData()
            mStateLayout.apply {
                setOnErrorClick {
                    setData()
                    // Leaves the error view at once, so the new request's spinner is visible until
                    // the observer reports the result.
                    this.showContentView()
                }
                setOnEmptyClick {
                    setData()
                    this.showContentView()
                }
            }

            mRefreshLayout.setOnRefreshListener {
                setData()
            }

            mGYMCategoryList.observe(this@GYMAllCategoryActivity, Observer {
                when (it.status) {
                    Status.LOADING -> {
                        mRefreshLayout.isRefreshing = true
                    }
                    Status.ERROR, Status.FAIL -> {
                        mStateLayout.showErrorView()
                        mRefreshLayout.isRefreshing = false
                    }
                    Status.SUCCESS -> {
                        mRefreshLayout.isRefreshing = false
                        // A SUCCESS with null data only stops the spinner and leaves the current
                        // view as it was.
                        it.data?.apply {
                            handleData(this)
                        }
                    }
                }
            })
        }
    }

    // Groups consecutive categories sharing the same attrs into one section
    private fun handleData(data: List<GYMCategory>){
        // An empty list shows the empty view.
        if(data.isNotEmpty())
        {
            // Only the last section is compared, so equal attrs that are not adjacent are not
            // merged: attrs A, A, B, A give three sections, A(2), B(1), A(1).
            val allData = mutableListOf<AllGYMCategory>()
            for (index in data.indices){
                // The first item always opens a section, so allData.last() below never sees an
                // empty list.
                if(index == 0){
                    val allItem = AllGYMCategory().apply {
                        name = data[index].attrs
                    }
                    val categorys = mutableListOf<GYMCategory>()
                    categorys.add(data[index])
                    allItem.categorys = categorys
                    allData.add(allItem)
                }else{
                    val lastAllItem = allData.last()
                    if(lastAllItem.name == data[index].attrs)
                    {
                        // Every section built in this loop gets its own non-null list, which is
                        // what the !! relies on.
                        lastAllItem.categorys!!.add(data[index])
                    }else{
                        val newLastAllItem = AllGYMCategory().apply {
                            name = data[index].attrs
                        }
                        val categorys = mutableListOf<GYMCategory>()
                        categorys.add(data[index])
                        newLastAllItem.categorys = categorys
                        allData.add(newLastAllItem)
                    }
                }
            }
            initData(allData)
        } else {
            initData(null)
        }
    }

    private fun setData() {
        // First load, retry and refresh all send this same call with 100.
        mViewModel.getGYMCategory(100)
    }

    private fun initData(data: List<AllGYMCategory>?) {
        if (data.isNullOrEmpty()) {
            // Reached for both an empty response and null, and shows the empty view with a message
            // and icon.
            mStateLayout.emplyMessage("暂无数据", R.mipmap.icon_empty_collect)
        } else {
            mStateLayout.showContentView()
            // The adapter is created on the first non-empty load only; later loads reuse it and
            // replace its rows through setNewData, so a refresh replaces the list rather than
            // appending to it.
            if (mAdapter == null) {
                // The adapter receives its own mutable copy of the sections.
                mAdapter = GYMAllCategoryAdapter(this, data.toMutableList())

                recyclerView.apply {
                    adapter = mAdapter
                }

            } else {
                recyclerView.adapter = mAdapter
                recyclerView.apply {
                    layoutManager = LinearLayoutManager(this@GYMAllCategoryActivity)
                }
                mAdapter!!.setNewData(data.toMutableList())
            }
            mPage++
        }
    }

    private fun loadMoreData(data: List<AllGYMCategory>?) {
        if (data.isNullOrEmpty()) {
            mAdapter?.loadNoMoreData()
        } else {
            mAdapter?.addData(data.toMutableList())
            mAdapter?.loadMoreSuccess()
            mPage++
        }
    }

}
