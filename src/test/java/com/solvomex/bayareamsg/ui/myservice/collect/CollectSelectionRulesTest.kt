/*
 * Checks bulk deletion on the news favourites screen against the test backend. It logs in,
 * collects two articles through the API and opens the collect activity. It then switches to edit
 * mode, checks every row, unchecks one and deletes. Rows are read from the adapter's data list so
 * that positions map to article ids. The outcome is confirmed by asking the server for the list
 * rather than by reading the screen.
 */
package com.solvomex.bayareamsg.ui.myservice.collect

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.TestBackend
import com.solvomex.bayareamsg.model.CollectAction
import com.solvomex.bayareamsg.model.Content
import com.solvomex.bayareamsg.ui.myservice.MyServices
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CollectSelectionRulesTest {

    /** Bulk delete: select-all follows the rows' checks, delete is enabled only with a check, and only the checked rows go. */
    @Test
    fun onlyCheckedRowsAreDeleted() {
        MyServices.login()
        // blockingFirst waits for each collect call, so both items are on the server before the
        // activity asks for its first page.
        for (id in listOf("n2", "n4")) MyServices.api.collect(CollectAction(3, id)).blockingFirst()
        val screen = Robolectric.buildActivity(CollectActivity::class.java).setup().get()
        val list = screen.supportFragmentManager.fragments.first { it is NewsCollectFragment }.view!!.findViewById<RecyclerView>(R.id.mRecyclerView)
        // The list fills asynchronously after setup, so this waits until at least the two
        // collected rows are in the adapter.
        TestBackend.idleUntil { (list.adapter?.itemCount ?: 0) >= 2 }
        // A 40000-pixel-tall layout binds every row, so findViewHolderForAdapterPosition returns a
        // holder for each index rather than null for rows off screen.
        list.measure(0, 0); list.layout(0, 0, 1080, 40000)
        @Suppress("UNCHECKED_CAST")
        val rows = (list.adapter as BaseRecyclerViewAdapter<Content>).getMData()
        val all = screen.findViewById<CheckBox>(R.id.mCbSelectAll)
        val delete = screen.findViewById<View>(R.id.mTvDelete)

        screen.findViewById<View>(R.id.mTvRightText).performClick()
        assertFalse(delete.isClickable)
        TestBackend.idleUntil { true }
        // The rows are laid out again after entering edit mode, so the holders tapped below are
        // the current ones.
        list.measure(0, 0); list.layout(0, 0, 1080, 40000)
        rows.indices.forEach { list.findViewHolderForAdapterPosition(it)!!.itemView.performClick() }
        TestBackend.idleUntil { all.isChecked }
        assertTrue(all.isChecked)
        // This looks up n2's position in the adapter's order, which need not match the order the
        // articles were collected in.
        val keep = rows.indexOfFirst { it.id == "n2" }
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)) // a second tap, not a double tap
        list.findViewHolderForAdapterPosition(keep)!!.itemView.performClick()
        TestBackend.idleUntil { !all.isChecked }
        assertFalse(all.isChecked)
        assertTrue(delete.isClickable)
        delete.performClick()
        // Only the digits of the dialog's count text are compared; with n4 alone still checked,
        // the count must be 1.
        assertEquals("1", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.mTvNum).text.toString().filter { it.isDigit() })
        MyServices.confirmDialog()
        // The query uses the same arguments as the screen's list and polls until one item remains,
        // because the delete completes asynchronously.
        TestBackend.idleUntil { MyServices.api.getNewsCollectList(3, 1, 20).blockingFirst().data.list?.size == 1 }
        assertEquals(listOf("n2"), MyServices.api.getNewsCollectList(3, 1, 20).blockingFirst().data.list!!.map { it.id })
    }
}
