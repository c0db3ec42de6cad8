package com.solvomex.bayareamsg.ui.find.search

import android.os.Bundle
import androidx.fragment.app.activityViewModels
import com.solvomex.bayareamsg.model.Show

/**
 * The first page of SearchExhibitionActivity, shown before any search: every exhibition, page by page.
 */
class ExhibitionListFragment : ShowPagesFragment<SearchExhibitionViewModel>() {

    override val mViewModel: SearchExhibitionViewModel by activityViewModels()

    // No word: the view model posts the answer to mExhibitorsListResult.
    override val pages get() = mViewModel.mExhibitorsListResult

    override fun request(page: Int, size: Int, word: String?) = mViewModel.searchExhibition(page, size, null)

    override fun newAdapter(list: MutableList<Show>, word: String?) = SearchExhibitionAdapter(mActivity, list, null)

    companion object {
        fun newInstance(tag: String): ExhibitionListFragment {
            val fragment = ExhibitionListFragment()
            // Only the tag is stored in the arguments, under the key "tag".
            fragment.arguments = Bundle().apply { putString("tag", tag) }
            return fragment
        }
    }
}
