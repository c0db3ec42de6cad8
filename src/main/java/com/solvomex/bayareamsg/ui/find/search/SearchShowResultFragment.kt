package com.solvomex.bayareamsg.ui.find.search

import android.os.Bundle
import androidx.fragment.app.activityViewModels
import com.solvomex.bayareamsg.model.Show

/**
 * The result page of SearchShowActivity: the shows of one topic type that match the word the
 * activity posts to mSearchWord, page by page.
 */
class SearchShowResultFragment(topicType: Int = 10) : ShowPagesFragment<SearchShowViewModel>() {
    init {
        // Kept in the arguments so that a recreated fragment still knows its topic type.
        arguments = Bundle().apply { putInt("topictype", topicType) }
    }

    private val mTopicType: Int
        get() = arguments?.getInt("topictype", 10) ?: 10

    // Scoped to the activity: the activity posts the search word into the same view model.
    override val mViewModel: SearchShowViewModel by activityViewModels()

    override val pages get() = mViewModel.mSearchResult

    override val words get() = mViewModel.mSearchWord

    override fun request(page: Int, size: Int, word: String?) =
        mViewModel.searchExhibition(page, size, word, topictype = mTopicType)

    override fun newAdapter(list: MutableList<Show>, word: String?) = SearchShowAdapter(mActivity, list, word)

    override fun enableSearch(enable: Boolean) = (mActivity as SearchShowActivity).isEnableSearch(enable)
}
