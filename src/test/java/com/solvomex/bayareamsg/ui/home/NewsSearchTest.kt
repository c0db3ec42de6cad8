/*
 * Runs SearchGoodsActivity in Robolectric. A blank word only raises the empty-input toast. A real
 * word lists the matching news, and a tapped row starts an article with zxid n3. Tapping the field
 * afterwards swaps the results for the recent-word list, which must now hold the word.
 */
package com.solvomex.bayareamsg.ui.home

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.TestBackend
import com.solvomex.bayareamsg.rowOf
import com.solvomex.bayareamsg.screenTexts
import com.solvomex.bayareamsg.shownText
import com.solvomex.bayareamsg.ui.search.SearchGoodsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NewsSearchTest {

    @Test
    fun searchNewsAndKeepTheWord() {
        // Evaluated only for its initialization, before any screen is built.
        TestBackend.server
        val a = Robolectric.buildActivity(SearchGoodsActivity::class.java).setup().get()
        val field = a.findViewById<EditText>(R.id.mEtSearch)
        // Two spaces are rejected like an empty word, so blank input counts as empty.
        field.setText("  ")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast())

        field.setText("美术馆")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        TestBackend.idleUntil { screenTexts(a).contains("城市美术馆推出夏季特展") }
        println("[search] " + screenTexts(a))
        assertTrue(screenTexts(a).contains("城市美术馆推出夏季特展"))
        assertFalse(screenTexts(a).contains("滨海步道新段开放"))
        rowOf(shownText(a.window.decorView, "城市美术馆推出夏季特展")!!).performClick()
        assertEquals("n3", shadowOf(a).nextStartedActivity.getStringExtra("zxid"))

        // Back on the search page, the word is in the history.
        field.performClick()
        // The results disappearing shows the tap switched back to the history view before that
        // view is read.
        TestBackend.idleUntil { !screenTexts(a).contains("城市美术馆推出夏季特展") }
        assertTrue(screenTexts(a.findViewById<android.view.View>(R.id.mRecentRecyclerView)).contains("美术馆"))
    }
}
