package com.solvomex.bayareamsg.ui.find.search

import android.os.Bundle
import androidx.fragment.app.activityViewModels
import com.solvomex.bayareamsg.model.Show

/**
 * The first page of SearchShowActivity, shown before any search: every show of one topic type,
 * page by page.
 */
class ShowListFragment(topicType: Int = 10) : ShowPagesFragment<SearchShowViewModel>() {
    init {
        // Kept in the arguments so that a recreated fragment still knows its topic type.
        arguments = Bundle().apply { putInt("topictype", topicType) }
    }

    private val mTopicType: Int
        get() = arguments?.getInt("topictype", 10) ?: 10

    override val mViewModel: SearchShowViewModel by activityViewModels()

    // No word: the view model posts the answer to mExhibitorsListResult.
    override val pages get() = mViewModel.mExhibitorsListResult

    override fun request(page: Int, size: Int, word: String?) =
        mViewModel.searchExhibition(page, size, null, topictype = mTopicType)

    override fun newAdapter(list: MutableList<Show>, word: String?) = SearchShowAdapter(mActivity, list, null)
}
