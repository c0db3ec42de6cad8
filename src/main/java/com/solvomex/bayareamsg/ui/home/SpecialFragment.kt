/*
 * Gives ContentPagesFragment the subject-list request for one topicpk and a SpecialAdapter; paging
 * and display come from the base class.
 */
package com.solvomex.bayareamsg.ui.home

import androidx.core.os.bundleOf
import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.solvomex.bayareamsg.model.Content

/**
 * One sub-topic of a special topic: its articles, paged.
 */
class SpecialFragment() : ContentPagesFragment() {
    constructor(topicpk: String) : this() { arguments = bundleOf("topicpk" to topicpk) }
    /**
     * Throws when the arguments lack topicpk; only the one-argument constructor puts it there.
     */
    private val topicpk get() = requireArguments().getString("topicpk")!!

    override val pages get() = mViewModel.mSubjectList

    override fun request(page: Int, size: Int) = mViewModel.getSubjectList(topicpk, page, size)

    override fun newAdapter(list: MutableList<Content>): BaseRecyclerViewAdapter<Content> = SpecialAdapter(mActivity, list)
}
