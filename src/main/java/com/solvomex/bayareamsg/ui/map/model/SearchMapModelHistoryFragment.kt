/*
 * Shows the recent map search words stored under "search_map_words" as wrapping tags, or a no-data
 * view when none are stored. initRecentHistory reads the stored words and switches between these
 * two states. It runs at setup and each time the fragment is unhidden, and it creates the adapter
 * once and only swaps its data afterwards. Tapping a word hands it to MapModelActivity. The delete
 * icon opens a confirmation dialog that clears every stored word.
 */
package com.solvomex.bayareamsg.ui.map.model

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

class SearchMapModelHistoryFragment : BaseFragment<SearchMapModelViewModel, ViewDataBinding>() {
    /**
     * Scoped to the host activity, so this fragment shares the view model instance the activity
     * and its other fragments get.
     */
    override val mViewModel: SearchMapModelViewModel by activityViewModels()
    /**
     * Created on the first non-null load and then reused, so the click listeners are attached only
     * once.
     */
    private var adapter: SearchWordAdapter? = null
    /**
     * Built lazily on the first delete tap and kept, so later taps reuse the same dialog and
     * confirm callback.
     */
    private var mCancelSignUpDialog: CancelSignUpDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_search

    }

    override fun getMViewModelVariableId(): Int {
        return -1
    }

    companion object {
        /**
         * Stores the tag in the arguments bundle under the key "tag".
         */
        fun newInstance(tag: String): SearchMapModelHistoryFragment {
            val args = Bundle()
            args.putString("tag", tag)
            val fragment = SearchMapModelHistoryFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun initDataAndView() {
        initRecentHistory()
        requireView().findViewById<ImageView>(R.id.mTvDeleteKey).click {
            showCancelSignUpDialog()
        }
    }

    private fun showCancelSignUpDialog() {
        if (mCancelSignUpDialog == null) {
            mCancelSignUpDialog = CancelSignUpDialog(mActivity)
            mCancelSignUpDialog!!.setContent("\u786e\u8ba4\u8981\u5168\u90e8\u5220\u9664\u5417")
            mCancelSignUpDialog!!.setmConfirm("\u786e\u8ba4")
            mCancelSignUpDialog!!.setmTvCancel("\u53d6\u6d88")
            // Clears the storage and switches straight to the empty state without reloading; the
            // adapter keeps its old items while its list is hidden.
            mCancelSignUpDialog!!.onConfirmClick = {
                SPUtils.clearSearchWord("search_map_words")
                requireView().findViewById<RecyclerView>(R.id.mRecentRecyclerView).visibility =
                    View.GONE
                requireView().findViewById<RelativeLayout>(R.id.mDeleteTitle).visibility =
                    View.GONE
                requireView().findViewById<RelativeLayout>(R.id.mDeleteTitle).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.noData).visibility = View.VISIBLE
            }
        }
        mCancelSignUpDialog?.show()
    }

    override fun initViewObserver() {

    }

    private fun initRecentHistory() {
        val save = SPUtils.getSaveSearchWord("search_map_words")
        // Null and empty lists both show the empty state, but only null skips the block below, so
        // an empty list still feeds the adapter zero items.
        if (save.isNullOrEmpty()) {
            requireView().findViewById<RelativeLayout>(R.id.mDeleteTitle).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.mRecentRecyclerView).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.noData).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.mDeleteTitle).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.mRecentRecyclerView).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.noData).visibility = View.GONE
        }
        if (save != null) {
            // Row direction with start alignment makes the words flow left to right and wrap. A
            // new layout manager is set on every reload.
            val flexboxLayoutManger = FlexboxLayoutManager(requireContext(), FlexDirection.ROW)
            flexboxLayoutManger.justifyContent = JustifyContent.FLEX_START

            flexboxLayoutManger.alignItems = AlignItems.FLEX_START

            requireView().findViewById<RecyclerView>(R.id.mRecentRecyclerView).layoutManager =
                flexboxLayoutManger
            // Each stored entry becomes an unselected HotKeyWord, e.g. three saved searches give
            // three tags with false.
            val list = mutableListOf<HotKeyWord>()
            for (item in save) {
                list.add(HotKeyWord(item.word, false))
            }
            // The first call wires the adapter and its listeners; later calls only replace the
            // data through setNewData.
            if (adapter == null) {
                adapter = SearchWordAdapter(list)
                requireView().findViewById<RecyclerView>(R.id.mRecentRecyclerView).adapter =
                    adapter
                // Fills the activity's search input with the word and opens the result view for
                // it.
                adapter?.onKeyWordClick = {
                    val activity = requireActivity() as MapModelActivity
                    activity.setInputText(it)
                    activity.showResultFragment(it)
                }
                // Reloads from storage after a delete, so the tags refresh and the empty state
                // appears once the last word is gone.
                adapter?.onDeleteKeyWordClick = {
                    ToastUtils.showToast(
                        mActivity,
                        "\u5220\u9664\u6210\u529f"
                    )
                    initRecentHistory()
                }
            } else {
                adapter?.setNewData(list)
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        // Reloads when shown again, so words saved while the fragment was hidden appear.
        if (!hidden) {
            initRecentHistory()
        }
    }
}
