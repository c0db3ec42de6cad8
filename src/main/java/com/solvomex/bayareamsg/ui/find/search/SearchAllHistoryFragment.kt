/*
 * Shows the search words saved under the "search_find_words" key as a wrapping list of tappable
 * chips, or a no-data text when none are stored. initDataAndView builds the list once and wires
 * the clear-all button. onHiddenChanged rebuilds the list each time the fragment is shown again,
 * and deleting a single word rebuilds it too. Tapping a word hands it to the hosting
 * SearchAllActivity, which fills its input and shows results. The view model is activity-scoped,
 * so fragments of the same activity that request it this way share one instance.
 */
package com.solvomex.bayareamsg.ui.find.search

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import androidx.databinding.ViewDataBinding
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.view.BaseFragment
import com.cwh.mvvm_base.utils.ToastUtils
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.HotKeyWord
import com.solvomex.bayareamsg.model.SearchWord
import com.solvomex.bayareamsg.utils.SPUtils
import com.solvomex.bayareamsg.widget.CancelSignUpDialog

class SearchAllHistoryFragment : BaseFragment<SearchAllViewModel, ViewDataBinding>() {
    /**
     * Created on the first load that reads a non-null list, then only refreshed with setNewData,
     * so its click callbacks are wired once.
     */
    private var adapter: SearchWordAdapter? = null
    override fun getLayoutId(): Int = R.layout.fragment_search
    /**
     * Obtained through activityViewModels, so it lives as long as the host activity rather than
     * this fragment.
     */
    override val mViewModel: SearchAllViewModel by activityViewModels()
    override fun getMViewModelVariableId(): Int = -1
    /**
     * Built on the first clear-all tap and reused afterward, so its texts and confirm handler are
     * set only once.
     */
    private var mCancelSignUpDialog: CancelSignUpDialog? = null

    companion object {
        fun newInstance(tag: String): SearchAllHistoryFragment {
            return SearchAllHistoryFragment().apply {
                arguments = Bundle().apply {
                    putString("tag", tag)
                }
            }
        }
    }

    override fun initDataAndView() {
        // Both this call and the listener below need the fragment's view; requireView throws if it
        // does not exist yet.
        initRecentHistory()

        requireView().findViewById<ImageView>(R.id.mTvDeleteKey).click {
            showCancelSignUpDialog()
        }

    }

    private fun showCancelSignUpDialog() {
        if (mCancelSignUpDialog == null) {
            mCancelSignUpDialog = CancelSignUpDialog(mActivity)
            mCancelSignUpDialog?.run {
                setContent("确认要全部删除吗")
                setmConfirm("确认")
                setmTvCancel("取消")
                // On confirm, the stored words are removed and the list and its title give way to
                // the no-data text, without reading storage again.
                onConfirmClick = {
                    SPUtils.clearSearchWord("search_find_words")
                    requireView().findViewById<RecyclerView>(R.id.mRecentRecyclerView).visibility = View.GONE
                    requireView().findViewById<RelativeLayout>(R.id.mDeleteTitle).visibility = View.GONE
                    requireView().findViewById<RelativeLayout>(R.id.mDeleteTitle).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.noData).visibility = View.VISIBLE
                }
            }

        }

        // Every tap after the first shows the same dialog instance.
        mCancelSignUpDialog?.show()
    }
    /**
     * 初始化最近搜索
     */
    private fun initRecentHistory() {
        val saveSearchWord = SPUtils.getSaveSearchWord("search_find_words")
        // Null and empty both hide the list and title and show the no-data text. An empty but
        // non-null list still reaches the adapter setup below with zero items, while null skips it
        // entirely.
        if (saveSearchWord.isNullOrEmpty()) {

            requireView().findViewById<RelativeLayout>(R.id.mDeleteTitle).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.mRecentRecyclerView).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.noData).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.mDeleteTitle).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.mRecentRecyclerView).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.noData).visibility = View.GONE
        }
        saveSearchWord?.let {
            // A new row-direction flexbox manager is attached on every refresh, so the chips wrap
            // onto new lines aligned to the start.
            val flexboxLayoutManager = FlexboxLayoutManager(requireContext(), FlexDirection.ROW)
            flexboxLayoutManager.justifyContent = JustifyContent.FLEX_START
            flexboxLayoutManager.alignItems = AlignItems.FLEX_START
            requireView().findViewById<RecyclerView>(R.id.mRecentRecyclerView).layoutManager = flexboxLayoutManager
            val recentList = mutableListOf<HotKeyWord>()
            // Each stored SearchWord becomes a HotKeyWord holding its word and false, in the
            // stored order.
            saveSearchWord.forEach {
                recentList.add(HotKeyWord(it.word, false))
            }
            if (adapter == null) {
                adapter = SearchWordAdapter(recentList)
                requireView().findViewById<RecyclerView>(R.id.mRecentRecyclerView).adapter = adapter
                // The cast requires the host activity to be SearchAllActivity and throws
                // otherwise. The word is placed in the input before the result fragment is shown.
                adapter?.onKeyWordClick = { keyword ->
                    (requireActivity() as SearchAllActivity).apply {
                        setInputText(keyword)
                        showResultFragment(keyword)
                    }
                }
                // The list is reloaded from storage, so the view shows what remains stored,
                // switching to the no-data text when nothing is left.
                adapter?.onDeleteKeyWordClick = {
                    ToastUtils.showToast(mActivity, "删除成功")
                    initRecentHistory()
                }
            } else {
                // Keeps the existing adapter and its callbacks and only swaps in the freshly read
                // list.
                adapter?.setNewData(recentList)
            }
        }
    }


    /**
     * 重新显示时刷新最近搜索
     */
    override fun onHiddenChanged(hidden: Boolean) {
        // Only becoming visible triggers a reload; hiding does nothing.
        if (!hidden) {
            initRecentHistory()
        }

    }

    override fun initViewObserver() {

    }


}
