package com.cwh.mvvm_base.base.adapter

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.cwh.mvvm_base.base.adapter.SimpleLoadMoreView.Companion.STATE_END
import com.cwh.mvvm_base.base.adapter.SimpleLoadMoreView.Companion.STATE_FAIL
import com.cwh.mvvm_base.base.adapter.SimpleLoadMoreView.Companion.STATE_GONE
import com.cwh.mvvm_base.base.adapter.SimpleLoadMoreView.Companion.STATE_LOADING

private const val HEADER_TYPE = 0x7f0f_0001
private const val FOOTER_TYPE = 0x7f0f_0002

// Load-more states.
private const val IDLE = 0
private const val LOADING = 1
private const val FAIL = 2
private const val END = 3
private const val END_GONE = 4

/**
 * Rows: an optional header row (all header views in one LinearLayout), the data rows, and a
 * load-more footer while a load-more listener is set, load-more is enabled and the data is not
 * empty. When the footer is bound the listener fires; [isLoading] is true from then until
 * loadMoreSuccess, loadNoMoreData or loadFail. Positions given to [onBindContentViewHolder] are
 * data indexes.
 */
abstract class BaseRecyclerViewAdapter<T>(protected val mContext: Context, mData: List<T>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** The adapter's list: a passed ArrayList itself, otherwise a copy. */
    @JvmField
    val mData: MutableList<T> = if (mData is ArrayList<T>) mData else ArrayList(mData)

    fun getMData(): MutableList<T> = mData

    private var headerLayout: LinearLayout? = null
    private var loadMoreListener: (() -> Unit)? = null
    private var loadMoreEnabled = true
    private var loadState = IDLE

    @set:JvmName("setLoadMoreViewProp")
    var loadMoreView: SimpleLoadMoreView? = null

    fun setLoadMoreView(view: SimpleLoadMoreView) {
        loadMoreView = view
    }

    @get:JvmName("isLoadingProp")
    val isLoading: Boolean
        get() = loadState == LOADING

    fun isLoading(): Boolean = isLoading

    internal var pendingRefresh: (() -> Unit)? = null
    private var refreshing = false

    abstract fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    abstract fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int)

    private val headerCount get() = if (headerLayout != null) 1 else 0

    private val hasFooter get() = loadMoreListener != null && loadMoreEnabled && mData.isNotEmpty()

    override fun getItemCount() = headerCount + mData.size + if (hasFooter) 1 else 0

    override fun getItemViewType(position: Int): Int = when {
        position < headerCount -> HEADER_TYPE
        hasFooter && position == headerCount + mData.size -> FOOTER_TYPE
        else -> 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType != HEADER_TYPE && viewType != FOOTER_TYPE) {
            return onCreateContentViewHolder(parent, viewType)
        }
        // The header layout and the footer view are single views; each bind moves them into the
        // holder's own slot.
        val slot = FrameLayout(parent.context)
        slot.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return object : RecyclerView.ViewHolder(slot) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            HEADER_TYPE -> headerLayout?.let { moveInto(it, holder.itemView as FrameLayout) }
            FOOTER_TYPE -> {
                val footer = footerView()
                moveInto(footer.root, holder.itemView as FrameLayout)
                footer.root.setOnClickListener { if (loadState == FAIL) startLoadMore(it) }
                showFooterState()
                if (loadState == IDLE && !refreshing) startLoadMore(holder.itemView)
            }
            else -> onBindContentViewHolder(holder, position - headerCount)
        }
    }

    /** Replaces the data (the adapter's own list may be passed) and resets the load-more state. */
    fun setNewData(data: List<T>) {
        if (data !== mData) {
            mData.clear()
            mData.addAll(data)
        }
        loadState = IDLE
        refreshing = false
        notifyDataSetChanged()
    }

    fun addData(data: List<T>) {
        mData.addAll(data)
        notifyDataSetChanged()
    }

    /** Registering a listener turns load-more on. */
    fun setOnLoadMoreListener(listener: () -> Unit) {
        loadMoreListener = listener
        notifyDataSetChanged()
    }

    fun enableLoadMore(enable: Boolean) {
        loadMoreEnabled = enable
        notifyDataSetChanged()
    }

    /** This page is done; the next one loads when the footer shows again. */
    fun loadMoreSuccess() {
        setLoadState(IDLE)
    }

    /** The end of the data: the footer says so, or with [isGone] shows nothing, and stops loading. */
    fun loadNoMoreData(isGone: Boolean = false) {
        setLoadState(if (isGone) END_GONE else END)
    }

    /** The footer offers a retry on tap. */
    fun loadFail() {
        setLoadState(FAIL)
    }

    fun addHeaderView(header: View, index: Int, orientation: Int) {
        val layout = headerLayout ?: LinearLayout(mContext).also {
            it.orientation = orientation
            it.layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            headerLayout = it
        }
        (header.parent as? ViewGroup)?.removeView(header)
        val params = header.layoutParams?.let { LinearLayout.LayoutParams(it) }
            ?: LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layout.addView(header, index.coerceIn(0, layout.childCount), params)
        notifyDataSetChanged()
    }

    /** Kept for callers; the base has no empty view. */
    @Suppress("UNUSED_PARAMETER")
    fun setMEmptyViewWithHeaderView(b: Boolean) {}

    private fun footerView(): SimpleLoadMoreView =
        loadMoreView ?: SimpleLoadMoreView(mContext).also { loadMoreView = it }

    private fun setLoadState(state: Int) {
        loadState = state
        if (hasFooter) notifyItemChanged(headerCount + mData.size)
        // A refresh held back by refreshAfterLoadMore starts once this page's answer is handled,
        // and the footer asks for no page until the refreshed data is set.
        pendingRefresh?.let { pendingRefresh = null; refreshing = true; Handler(Looper.getMainLooper()).post(it) }
    }

    private fun showFooterState() {
        footerView().showState(
            when (loadState) {
                FAIL -> STATE_FAIL
                END -> STATE_END
                END_GONE -> STATE_GONE
                else -> STATE_LOADING
            }
        )
    }

    /** Marks loading at once; the listener runs after the current layout pass. */
    private fun startLoadMore(anchor: View) {
        loadState = LOADING
        showFooterState()
        anchor.post { if (loadState == LOADING) loadMoreListener?.invoke() }
    }

    private fun moveInto(child: View, slot: FrameLayout) {
        if (child.parent === slot) return
        (child.parent as? ViewGroup)?.removeView(child)
        slot.addView(child)
    }
}

/**
 * Runs [refresh] at once or, while a load-more is running, after it has ended, so that the answer
 * for the later page is not taken for the refreshed first page.
 */
fun BaseRecyclerViewAdapter<*>?.refreshAfterLoadMore(refresh: () -> Unit) {
    if (this?.isLoading == true) pendingRefresh = refresh else refresh()
}
