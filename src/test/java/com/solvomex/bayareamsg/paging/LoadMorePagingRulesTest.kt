/*
 * Tests the load-more footer of BaseRecyclerViewAdapter on a bare activity with a two-row
 * RecyclerView. The test walks the footer through loading, success, failure with tap-to-retry, no
 * more data, and an empty list. Each step calls pass(), which forces a 1080x1920 measure and
 * layout and idles the main looper. Binding the footer is what can fire the load-more listener.
 * The asked counter records each request for a next page, and the footer text is read from the
 * visible TextViews.
 */
package com.solvomex.bayareamsg.paging

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The load-more paging every list screen rests on (BaseRecyclerViewAdapter's footer). */
@RunWith(RobolectricTestRunner::class)
class LoadMorePagingRulesTest {

    @Test
    fun asksOncePerPageRetriesOnFailAndStopsAtTheEnd() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Without a layout manager the RecyclerView lays out no rows, so the footer would never
        // bind.
        val rv = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        activity.setContentView(rv, ViewGroup.LayoutParams(1080, 1920))
        val adapter = object : BaseRecyclerViewAdapter<String>(activity, listOf("a", "b")) {
            // Each content row is a bare TextView, so texts() reads row text straight from it.
            override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(TextView(parent.context)) {}
            override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                (holder.itemView as TextView).text = mData[position]
            }
        }
        var asked = 0
        adapter.setOnLoadMoreListener { asked++ }
        rv.adapter = adapter
        // Measures and lays out exactly instead of waiting for a frame, then runs work posted to
        // the main looper.
        fun pass() {
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            rv.layout(0, 0, 1080, 1920)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // The footer's text is the last visible TextView in the list.
        fun footer() = texts(rv).last()

        pass()
        assertEquals(3, adapter.itemCount)                    // two rows and the footer
        assertEquals(1, asked)                                  // the footer in view asks for page 2 once
        assertTrue(adapter.isLoading)
        // Rebinding while a load is running must not ask again.
        adapter.notifyDataSetChanged(); pass()
        assertEquals(1, asked)                                  // no second request while one is running
        // loadMoreSuccess returns the footer to idle; the footer is still in view, so the next
        // pass asks for page 3.
        adapter.addData(listOf("c")); adapter.loadMoreSuccess(); pass()
        assertEquals(2, asked)                                  // page done: the next one is asked for
        adapter.loadFail(); pass()
        assertEquals("加载失败，点击重试", footer())
        (rv.getChildAt(rv.childCount - 1) as ViewGroup).getChildAt(0).performClick(); pass()
        assertEquals(3, asked)                                  // a tap on the failed footer retries
        // Once no more data is signalled, the footer switches to the end text and stops asking.
        adapter.loadNoMoreData(); pass()
        assertEquals("没有更多数据了", footer())
        adapter.notifyDataSetChanged(); pass()
        assertEquals(3, asked)                                  // past the end nothing more is asked
        assertEquals(listOf("a", "b", "c"), texts(rv).dropLast(1))
        // With an empty list the footer is dropped as well, and the loading flag is cleared.
        adapter.setNewData(emptyList()); pass()
        assertEquals(0, adapter.itemCount)                      // an empty list has no footer
        assertFalse(adapter.isLoading)
    }

    /**
     * Checks only each view's own visibility, not its ancestors', and keeps blank texts, unlike
     * screenTexts.
     */
    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        v is TextView -> listOf(v.text.toString())
        else -> emptyList()
    }
}
