/*
 * Shows the search words stored through SPUtils as a wrapping row of chips, or a no-data label
 * when nothing is stored. initDataAndView builds the list and wires the delete icon to a
 * confirmation dialog; confirming clears storage and switches the screen to its empty state. The
 * adapter is created once and later refreshed with setNewData, and onHiddenChanged rebuilds the
 * list each time the fragment becomes visible again. Tapping a word passes it to the hosting
 * SearchGoodsActivity, which fills its input and shows results for that word.
 */
package com.solvomex.bayareamsg.ui.search

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.databinding.ViewDataBinding
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView

import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.view.BaseFragment
import com.cwh.mvvm_base.utils.ToastUtils
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.HotKeyWord
import com.solvomex.bayareamsg.utils.SPUtils
import com.solvomex.bayareamsg.widget.CancelSignUpDialog

class SearchFragment : BaseFragment<SearchViewModel, ViewDataBinding>() {

    companion object {
        /**
         * The tag is stored under the "tag" argument key; nothing in this class reads it back.
         */
        fun newInstance(tag: String): SearchFragment {
            val args = Bundle()
            args.putString("tag", tag)
            val fragment = SearchFragment()
            fragment.arguments = args
            return fragment
        }
    }

    // Shared with the hosting activity
    override val mViewModel: SearchViewModel by activityViewModels()
    /**
     * Stays null until a non-null history list first loads, then is reused so its click listeners
     * are attached only once.
     */
    private var adapter: SearchWordAdapter? = null
    /**
     * Built lazily on the first delete tap and reused afterwards, so its texts and confirm handler
     * are set once.
     */
    private var mCancelSignUpDialog: CancelSignUpDialog? = null

    override fun initViewObserver() {
    }


    override fun getLayoutId() = R.layout.fragment_search

    override fun getMViewModelVariableId() = -1


    override fun initDataAndView() {
        initRecentHistory()
        // requireView() is used here and throughout, so these calls need the fragment's view to
        // exist already.
        requireView().findViewById<ImageView>(R.id.mTvDeleteKey).click{
            showCancelSignUpDialog()
        }

    }

    private fun showCancelSignUpDialog() {
        if (mCancelSignUpDialog == null) {
            mCancelSignUpDialog = CancelSignUpDialog(mActivity)
            mCancelSignUpDialog!!.setContent("确认要全部删除吗")
            mCancelSignUpDialog!!.setmConfirm("确认")
            mCancelSignUpDialog!!.setmTvCancel("取消")
            // Switches views straight to the empty state without reloading, so the adapter keeps
            // its old items while hidden.
            mCancelSignUpDialog!!.onConfirmClick = {
                SPUtils.clearSearchWord()
                requireView().findViewById<RecyclerView>(R.id.mRecentRecyclerView).visibility =View.GONE
                requireView().findViewById<RelativeLayout>(R.id.mDeleteTitle).visibility=View.GONE
                requireView().findViewById<RelativeLayout>(R.id.mDeleteTitle).visibility=View.GONE
                requireView().findViewById<TextView>(R.id.noData).visibility=View.VISIBLE

            }
        }
        mCancelSignUpDialog?.show()
    }

    private fun initRecentHistory() {
        val recentHistoryList = SPUtils.getSaveSearchWord()

        // An empty but non-null list takes this branch and still reaches the block below, which
        // installs an adapter with no items.
        if (recentHistoryList.isNullOrEmpty()){
            requireView().findViewById<RelativeLayout>(R.id.mDeleteTitle).visibility=View.GONE
            requireView().findViewById<RecyclerView>(R.id.mRecentRecyclerView).visibility =View.GONE
            requireView().findViewById<TextView>(R.id.noData).visibility=View.VISIBLE

        }else{
            requireView().findViewById<RelativeLayout>(R.id.mDeleteTitle).visibility=View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.mRecentRecyclerView).visibility =View.VISIBLE
            requireView().findViewById<TextView>(R.id.noData).visibility=View.GONE
        }
        recentHistoryList?.let {

            // ROW direction with FLEX_START makes the words run left to right and wrap onto new
            // lines when a row is full.
            val layoutManager = FlexboxLayoutManager(requireContext(), FlexDirection.ROW)
            layoutManager.justifyContent = JustifyContent.FLEX_START
            layoutManager.alignItems = AlignItems.FLEX_START
            requireView().findViewById<RecyclerView>(R.id.mRecentRecyclerView).layoutManager = layoutManager


            // Each stored item's word is copied into a new HotKeyWord with false as its second
            // argument.
            val arrayList = mutableListOf<HotKeyWord>()
            for (item in recentHistoryList) {
                arrayList.add(HotKeyWord(item.word, false))
            }
            if (adapter == null) {
                adapter = SearchWordAdapter(arrayList)
                requireView().findViewById<RecyclerView>(R.id.mRecentRecyclerView).adapter=adapter

                // Requires the host activity to be a SearchGoodsActivity; the cast throws for any
                // other host.
                adapter?.onKeyWordClick = {realContent->
                    val searchGoodsActivity = requireActivity() as SearchGoodsActivity
                    searchGoodsActivity.setInputText(realContent)
                    searchGoodsActivity.showResultFragment(realContent)

                }

                // Re-reads storage after a delete, so the list and the empty-state views match
                // what remains saved.
                adapter?.onDeleteKeyWordClick = {
                    ToastUtils.showToast(mActivity, "删除成功")
                    initRecentHistory()
                }
            } else {
                adapter?.setNewData(arrayList)
            }
        }
    }

    /**
     * When the fragment is hidden and shown again rather than recreated, this refresh picks up
     * words saved in the meantime.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            initRecentHistory()
        }
    }
}
