/*
 * Hosts a search screen with two fragments sharing one frame, a search page and a result page,
 * switched by hiding and showing. The search action on the keyboard, given a non-blank trimmed
 * word, opens the result page, saves the word through SPUtils and posts it to the shared view
 * model. Tapping the field, the cancel button or back returns to the search page. Both current and
 * mSelFragment track the visible page, and checkFragment relies on mSelFragment naming the
 * fragment that is actually shown.
 */
package com.solvomex.bayareamsg.ui.search

import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager

import androidx.activity.viewModels
import androidx.fragment.app.Fragment

import com.cwh.mvvm_base.base.Event
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.view.BaseActivity
import com.cwh.mvvm_base.utils.ToastUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.utils.SPUtils
import kotlinx.android.synthetic.main.activity_search_goods.*

import androidx.databinding.ViewDataBinding

class SearchGoodsActivity : BaseActivity<SearchViewModel,ViewDataBinding>(){
    companion object {
        private const val SEARCH_FRAGMENT = 0
        private const val RESULT_FRAGMENT = 1
    }
    override val mViewModel: SearchViewModel by viewModels()

    /**
     * Holds the same values as the companion constants; it is set before each page switch and read
     * by the cancel button.
     */
    var current = 0
    /**
     * Index into mFragments of the page now shown; it starts at 0 because initFragments puts the
     * search page into the frame first.
     */
    private var mSelFragment = 0
    private val mFragments = mutableListOf<Fragment>()

    override fun initDataAndView() {
        mTvCancelBtn.click {
            // Runs before the field is cleared and the search page is selected, so both checks see
            // the current state.
            if (current == 0 && mEtSearch.text.isNullOrEmpty()) {
                finish()
            } else {
                mEtSearch.setText("")
                showSearchFragment()
            }
        }

        mIvDeleteEt.click { mEtSearch.setText("") }

        // The delete icon is visible only while the field has focus.
        mEtSearch.setOnFocusChangeListener { _, hasFocus ->
            mIvDeleteEt.visibility = if (hasFocus) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        // Returns true for every action, so the editor's default handling never runs, not even for
        // actions other than search.
        mEtSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val key = mEtSearch.text.toString().trim()
                if (key.isNotEmpty()) {
                    showResultFragment(key)
                } else {
                    ToastUtils.showToast(this@SearchGoodsActivity, "输入内容不能为空")
                }
            }
            true
        }

        // Tapping the field while results are shown goes back to the search page.
        mEtSearch.click {
            if (mSelFragment == RESULT_FRAGMENT) {
                showSearchFragment()
            }
        }

        mEtSearch.isFocusable = true
        mEtSearch.requestFocus()

        initFragments()
    }

    override fun getLayoutId(): Int = R.layout.activity_search_goods

    override fun getMViewModelVariableId(): Int = -1

    /**
     * 隐藏软键盘
     */
    fun hideSoftKeyboard() {
        // With no focused view there is no window token, and the keyboard is left as it is.
        val view: View? = currentFocus
        view?.run {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(
                view.windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
        }
    }

    /**
     * Only the search page is put into the frame here; the result page is added the first time
     * checkFragment selects it.
     */
    private fun initFragments() {
        mFragments.add(SearchFragment.newInstance("search"))
        mFragments.add(SearchResultFragment.newInstance("result"))
        supportFragmentManager.beginTransaction()
            .replace(com.touchtv.nanshan.R.id.mFrame, mFragments[0], mFragments[0]::class.simpleName)
            .commitAllowingStateLoss()
    }

    private fun showSearchFragment() {
        current = SEARCH_FRAGMENT
        checkFragment(SEARCH_FRAGMENT)
    }

    /**
     * Switches the page, drops the keyboard and stores the word, then publishes it to the view
     * model wrapped in Event.
     */
    fun showResultFragment(searchWord: String) {
        current = RESULT_FRAGMENT
        checkFragment(RESULT_FRAGMENT)

        //隐藏软键盘
        hideSoftKeyboard()
        SPUtils.saveSearchWord(searchWord)
        mViewModel.mSearchWord.value = Event(searchWord)
    }

    fun setInputText(word: String) {
        mEtSearch.setText(word)
        // Places the cursor after the inserted word.
        mEtSearch.setSelection(word.length)
    }

    /**
     * Sets both the enabled and the clickable state of the cancel button.
     */
    fun isEnableSearch(isEnable: Boolean) {
        mTvCancelBtn.isEnabled = isEnable
        mTvCancelBtn.isClickable = isEnable
    }

    /**
     * Does nothing when index is already shown. Example: on the first search, mSelFragment is 0
     * and index is 1; the result page is not yet added, so it hides page 0, then adds and shows
     * page 1. A later switch back to 0 finds page 0 already added, so it only hides and shows.
     */
    private fun checkFragment(index: Int) {
        if (mSelFragment == index) {
            return
        }
        val fg = mFragments[mSelFragment]
        val fragment = mFragments[index]
        if (fragment.isAdded) {
            supportFragmentManager.beginTransaction().hide(fg).show(fragment).commitAllowingStateLoss()
        } else {
            supportFragmentManager.beginTransaction().hide(fg).add(com.touchtv.nanshan.R.id.mFrame, fragment, fragment.javaClass.simpleName)
                .show(fragment).commitAllowingStateLoss()
        }

        mSelFragment = index
    }

    /**
     * On the result page, back goes to the search page instead of closing the screen.
     */
    override fun onBackPressed() {
        if (mSelFragment == RESULT_FRAGMENT) {
            showSearchFragment()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The transition is overridden after super.finish so that the custom animations play when the
     * screen closes.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)
    }
}
