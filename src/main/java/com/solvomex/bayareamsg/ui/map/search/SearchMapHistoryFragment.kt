/*
 * Shows the saved map search history as wrapping keyword chips, read from SPUtils under the
 * "search_map_words" key. The list is rebuilt when the view is set up, when the fragment is shown
 * again, and after an item's delete callback. Tapping a keyword passes it to the host
 * SearchMapActivity to fill the input and open results. A confirmation dialog clears all saved
 * words and switches to the empty view.
 */
package com.solvomex.bayareamsg.ui.map.search

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.activityViewModels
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
import kotlinx.android.synthetic.main.fragment_search.*

class SearchMapHistoryFragment :BaseFragment<SearchMapViewModel, ViewDataBinding>() {

    companion object{
        /**
         * The tag is stored under "tag" in the arguments, but this class never reads it back.
         */
        fun newInstance(tag: String): SearchMapHistoryFragment {
            val args = Bundle()
            args.putString("tag", tag)
            val fragment = SearchMapHistoryFragment()
            fragment.arguments = args
            return fragment
        }
    }
    // activityViewModels scopes the view model to the host activity, so it is shared with that
    // activity's other fragments.
    override val mViewModel: SearchMapViewModel by activityViewModels()
    private var adapter: SearchWordAdapter?=null
    private var mCancelSignUpDialog: CancelSignUpDialog? = null
    override fun getLayoutId(): Int  = R.layout.fragment_search
    override fun getMViewModelVariableId(): Int  = -1
    override fun initViewObserver() {
    }

    override fun initDataAndView() {
        initRecentHistory()
        mTvDeleteKey.click {
            showCancelSignUpDialog()
        }
    }

    //显示全部删除确认对话框
    private fun showCancelSignUpDialog() {
        // The dialog is built once and reused, so its texts and confirm handler are set only on
        // the first call.
        if (mCancelSignUpDialog == null) {
            mCancelSignUpDialog = CancelSignUpDialog(mActivity as Context)
            mCancelSignUpDialog?.setContent("确认要全部删除吗")
            mCancelSignUpDialog?.setmConfirm("确认")
            mCancelSignUpDialog?.setmTvCancel("取消")
            // Confirming hides the list and title and shows noData, but leaves the adapter's data
            // as it is.
            mCancelSignUpDialog?.onConfirmClick = {
                SPUtils.clearSearchWord("search_map_words")
                mRecentRecyclerView.visibility = View.GONE
                mDeleteTitle.visibility = View.GONE
                mDeleteTitle.visibility = View.GONE

                noData.visibility = View.VISIBLE
            }
        }
        mCancelSignUpDialog?.show()

    }

    private fun initRecentHistory() {
        val saveSearchWord = SPUtils.getSaveSearchWord("search_map_words")
        // A null list and an empty list both lead to the empty state.
        if (saveSearchWord.isNullOrEmpty()){
            mDeleteTitle.visibility = View.GONE
            mRecentRecyclerView.visibility = View.GONE
            noData.visibility = View.VISIBLE
        }else{
            mDeleteTitle.visibility = View.VISIBLE
            mRecentRecyclerView.visibility = View.VISIBLE
            noData.visibility = View.GONE
        }
        // A null list stops here; an empty list still gets a fresh layout manager and an empty
        // adapter list.
        saveSearchWord?.let {
            //新建并设置FlexboxLayoutManager的对象,主轴为水平方向
            val flexboxLayoutManager = FlexboxLayoutManager(requireContext(), FlexDirection.ROW)
            //设置主轴上的对齐方式
            flexboxLayoutManager.justifyContent = JustifyContent.FLEX_START
            //设置所有子元素在交叉轴上的对齐方式,这里表示起始端对齐
            flexboxLayoutManager.alignItems = AlignItems.FLEX_START
            //设置RecyclerView的LayoutManager
            mRecentRecyclerView.layoutManager = flexboxLayoutManager
            val keyWords = mutableListOf<HotKeyWord>()
            it.forEach { word ->
                keyWords.add(HotKeyWord(word.word, false))
            }
            // The adapter and its two callbacks are made once; later calls only swap its data.
            if (adapter == null) {
                adapter = SearchWordAdapter(keyWords)
                mRecentRecyclerView.adapter = adapter
                adapter?.onKeyWordClick = {
                    (requireActivity() as SearchMapActivity).apply {
                        setInputText(it)
                        showResultFragment(it)
                    }
                }
                // Reloading from storage makes the shown list and empty state match what is saved
                // afterwards.
                adapter?.onDeleteKeyWordClick = {
                    ToastUtils.showToast(mActivity as Context, "删除成功")
                    initRecentHistory()
                }
            } else {
                adapter?.setNewData(keyWords)
            }
        }
    }

    // This runs only on show and hide, so words saved while hidden appear once the fragment is
    // visible again.
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden){
            initRecentHistory()
        }
    }
}
