package com.solvomex.bayareamsg.ui.find.search

import android.os.Bundle
import androidx.fragment.app.activityViewModels
import com.solvomex.bayareamsg.model.Show

/**
 * The result page of SearchExhibitionActivity: the exhibitions matching the word the activity posts
 * to mSearchWord, page by page, with the word highlighted in the titles.
 */
class SearchResultFragment : ShowPagesFragment<SearchExhibitionViewModel>() {

    // Scoped to the activity: the activity posts the search word into the same view model.
    override val mViewModel: SearchExhibitionViewModel by activityViewModels()

    override val pages get() = mViewModel.mSearchResult

    override val words get() = mViewModel.mSearchWord

    override fun request(page: Int, size: Int, word: String?) = mViewModel.searchExhibition(page, size, word)

    override fun newAdapter(list: MutableList<Show>, word: String?) = SearchExhibitionAdapter(mActivity, list, word)

    override fun enableSearch(enable: Boolean) = (mActivity as SearchExhibitionActivity).isEnableSearch(enable)

    companion object {
        fun newInstance(tag: String): SearchResultFragment {
            val fragment = SearchResultFragment()
            // Only the tag is stored in the arguments, under the key "tag".
            fragment.arguments = Bundle().apply { putString("tag", tag) }
            return fragment
        }
    }
}
