/*
 * Search screen that switches one frame between a history fragment and a result fragment, driven
 * by the search box. An IME search with non-empty trimmed text saves the word, shows results and
 * publishes the word through mViewModel.mSearchWord. Tapping the box, tapping the delete icon or
 * pressing back returns to history. mFragments holds history at index 0 and results at index 1,
 * and mSelFragment records which one is visible, so every switch must go through checkFragment.
 * initFragments fills the list, and it must run before any switch.
 */
package com.solvomex.bayareamsg.ui.find.search

import android.content.Context
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import com.bytedance.applog.tracker.Tracker
import com.cwh.mvvm_base.base.Event
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.view.BaseActivity
import com.cwh.mvvm_base.utils.ToastUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.utils.SPUtils

/**
 * @ClassName SearchAllActivity
 * @Description 搜索全部module
 */
class SearchAllActivity : BaseActivity<SearchAllViewModel, ViewDataBinding>() {

    override val mViewModel by viewModels<SearchAllViewModel>()
    /**
     * Filled once by initFragments; the indices match SEARCH_FRAGMENT and RESULT_FRAGMENT.
     */
    private val mFragments = mutableListOf<Fragment>()

    /**
     * Public, and set before each switch even when checkFragment returns early.
     */
    var current = SEARCH_FRAGMENT
    /**
     * Starts at 0 because initFragments first places the history fragment in the frame.
     */
    private var mSelFragment: Int = 0

    override fun initDataAndView() {
        findViewById<TextView>(R.id.mTvCancelBtn).click {
            findViewById<EditText>(R.id.mEtSearch).setText("")
            finish()
        }

        // Clearing the text alone would leave results showing, so this also returns to history.
        findViewById<ImageView>(R.id.mIvDeleteEt).click {
            findViewById<EditText>(R.id.mEtSearch).setText("")
            hideSoftKeyboard()
            showSearchFragment()
        }

        findViewById<EditText>(R.id.mEtSearch).onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus ->
                Tracker.onFocusChange(view, hasFocus)
                // The delete icon is visible only while the box has focus.
                findViewById<ImageView>(R.id.mIvDeleteEt).visibility =
                    if (hasFocus) View.VISIBLE else View.GONE
            }

        findViewById<EditText>(R.id.mEtSearch).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Trimmed, so whitespace-only input triggers the toast; for example, "  jazz "
                // searches for "jazz".
                findViewById<EditText>(R.id.mEtSearch).text.toString().trim()
                    .run {
                        if (isNotEmpty()) {
                            showResultFragment(this)
                        } else ToastUtils.showToast(
                            this@SearchAllActivity,
                            "输入内容不能为空"
                        )
                    }
            }
            // Returns true for every action, including non-search ones, so the default editor
            // handling never runs.
            true
        }

        findViewById<EditText>(R.id.mEtSearch).click {
            if (mSelFragment == RESULT_FRAGMENT) {
                showSearchFragment()
            }
        }

        findViewById<EditText>(R.id.mEtSearch)
            .apply {
                isFocusable = true
                // Focus is taken at start, which also lets the focus listener show the delete
                // icon.
                requestFocus()
            }

        initFragments()
    }

    /**
     * 隐藏输入法键盘
     */
    fun hideSoftKeyboard() {
        val view = this.currentFocus
        // The keyboard can only be hidden through the focused view's window token; with no focus,
        // nothing happens.
        if (view != null) {
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    private fun initFragments() {
        mFragments.add(SearchAllHistoryFragment.newInstance("search"))
        mFragments.add(SearchAllResultFragment.newInstance("result"))
        supportFragmentManager.beginTransaction().apply {
            val fragment = mFragments[0]
            // Uses replace, so only history is attached at first; checkFragment adds the result
            // fragment on first use.
            replace(com.touchtv.nanshan.R.id.mFrame, fragment, fragment::class.simpleName)
            commitAllowingStateLoss()
        }
    }

    private fun showSearchFragment() {
        current = SEARCH_FRAGMENT
        checkFragment(SEARCH_FRAGMENT)
    }

    fun showResultFragment(searchWord: String) {
        current = RESULT_FRAGMENT
        checkFragment(RESULT_FRAGMENT)
        hideSoftKeyboard()
        SPUtils.saveSearchWord(searchWord, "search_find_words")
        // Observers of mSearchWord receive the word wrapped in an Event.
        mViewModel.mSearchWord.value = Event(searchWord)
    }

    fun setInputText(word: String) {
        findViewById<EditText>(R.id.mEtSearch).setText(word)
        // Moves the cursor to the end of the inserted word.
        findViewById<EditText>(R.id.mEtSearch).setSelection(word.length)
    }

    fun isEnableSearch(isEnable: Boolean) {
        findViewById<TextView>(R.id.mTvCancelBtn).run {
            setEnabled(isEnable)
            isClickable = isEnable
        }
    }

    private fun checkFragment(index: Int) {
        // Switching to the fragment already shown does nothing, so repeated searches keep the
        // result fragment as it is.
        if (mSelFragment == index) {
            return
        }
        val currentFragment = mFragments[mSelFragment]
        val targetFragment = mFragments[index]
        // After the first add, later switches only hide and show, so both fragment instances
        // persist.
        if (targetFragment.isAdded) {
            supportFragmentManager.beginTransaction().apply {
                hide(currentFragment)
                show(targetFragment)
                commitAllowingStateLoss()
            }
        } else {
            supportFragmentManager.beginTransaction().apply {
                hide(currentFragment)
                add(com.touchtv.nanshan.R.id.mFrame, targetFragment, targetFragment::class.java.simpleName)
                show(targetFragment)
                commitAllowingStateLoss()
            }
        }
        // Updated after the transaction is committed, so it names the fragment now visible.
        mSelFragment = index
    }

    override fun onBackPressed() {
        // Back from results goes to history; only from history does it leave the screen.
        if (mSelFragment == RESULT_FRAGMENT) {
            showSearchFragment()
        } else {
            super.onBackPressed()
        }
    }

    override fun finish() {
        super.finish()
        // Called after super.finish so that the custom animations apply to leaving this screen.
        overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)
    }

    override fun getLayoutId(): Int = R.layout.activity_search_goods

    override fun getMViewModelVariableId(): Int = -1

    companion object{
        /**
         * Both values are indices into mFragments.
         */
        private const val RESULT_FRAGMENT = 1

        private const val SEARCH_FRAGMENT = 0
    }
}
