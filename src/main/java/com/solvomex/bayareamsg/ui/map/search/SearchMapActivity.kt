/*
 * Runs a map search screen that switches one frame between a history fragment and a result
 * fragment, driven by the search box, a cancel button and back presses. initDataAndView wires the
 * listeners, then initFragments attaches the history fragment. Later switches go through
 * checkFragment, which hides the fragment on screen, shows or adds the other one and records its
 * index. showSearchFragment and showResultFragment keep current, mSelFragment, the toolbar icons
 * and the keyboard in step. A submitted query is saved through SPUtils and handed on through the
 * view model's mSearchWord.
 */
package com.solvomex.bayareamsg.ui.map.search

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager

import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment

import com.bytedance.applog.tracker.Tracker
import com.cwh.mvvm_base.base.Event
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.view.BaseActivity
import com.cwh.mvvm_base.utils.ToastUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.ui.map.model.MapModelActivity
import com.solvomex.bayareamsg.utils.SPUtils
import com.solvomex.bayareamsg.widget.RPToolbar

import kotlinx.android.synthetic.main.activity_search_map.*

class SearchMapActivity : BaseActivity<SearchMapViewModel, ViewDataBinding>() {
    override val mViewModel: SearchMapViewModel by viewModels()
    // Index 0 is the history fragment and index 1 the result fragment, matching SEARCH_FRAGMENT
    // and RESULT_FRAGMENT; only initFragments fills it.
    private val mFragments = mutableListOf<Fragment>()
    // Index of the fragment on screen; checkFragment uses it to pick which fragment to hide, so it
    // must match what is shown.
    private var mSelFragment = 0
    private var current = SEARCH_FRAGMENT

    override fun getMViewModelVariableId(): Int = -1

    override fun getLayoutId(): Int = R.layout.activity_search_map

    override fun initDataAndView() {
        val toolbar = findViewById<View>(R.id.mToolbar) as Toolbar
        RPToolbar.newBuilder(toolbar)
            .setBackImgClickListener {
                onBackPressed()
            }
            .setBackIconIsShow(false)
            .setToolBarTitle("地图")
        mTvCancelBtn.click {
            mEtSearch.setText("")
            // With the text just cleared, cancel closes the screen when the history view is
            // current and otherwise switches back to it.
            if (current == SEARCH_FRAGMENT && mEtSearch.text.isNullOrEmpty()) {
                finish()
                return@click
            }
            showSearchFragment()
        }

        mMapIcon.click {
            startActivity(Intent(this, MapModelActivity::class.java))
        }
        mEtSearch.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            Tracker.onFocusChange(v, hasFocus)
            // Focus swaps the map icon for the cancel button, and losing focus swaps them back.
            mTvCancelBtn.visibility = if (hasFocus) View.VISIBLE else View.GONE
            mMapIcon.visibility = if (hasFocus) View.GONE else View.VISIBLE
        }
        mEtSearch.setOnEditorActionListener { _, keyCode, _ ->
            //回车键搜索
            if (keyCode == EditorInfo.IME_ACTION_SEARCH) {
                val searchWord = mEtSearch.text.toString().trim()
                if (searchWord.isNotEmpty()) {
                    showResultFragment(searchWord)
                } else {
                    ToastUtils.showToast(this, "输入内容不能为空")
                }
            }
            // Returning true consumes every editor action, not only search.
            true
        }

        mEtSearch.click {
            // Tapping the box while results are shown returns to the history view so the query can
            // be edited.
            if (mSelFragment == RESULT_FRAGMENT) {
                showSearchFragment()
            }
        }
        initFragments()
    }

    fun hideSoftKeyboard() {
        // Does nothing when no view has focus, since the window token comes from the focused view.
        currentFocus?.run {
            val methodManager =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            methodManager.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    private fun initFragments() {
        mFragments.add(
            SearchMapHistoryFragment.newInstance(
                "search"
            )
        )
        mFragments.add(
            SearchMapResultFragment.newInstance(
                "result"
            )
        )

        // Only the history fragment is attached at start; checkFragment adds the result fragment
        // the first time it is needed.
        supportFragmentManager.beginTransaction().run {
            replace(com.touchtv.nanshan.R.id.mFrame, mFragments[0], mFragments[0]::class.simpleName)
            commitAllowingStateLoss()
        }

    }

    fun getCurrent(): Int {
        return current
    }

    fun setCurrent(current: Int) {
        this.current = current
    }


    private fun showSearchFragment() {
        current = SEARCH_FRAGMENT
        checkFragment(current)
        hideSoftKeyboard()
        mMapIcon.visibility = View.GONE
        mImgBack.visibility = View.GONE
        mTvCancelBtn.visibility = View.VISIBLE
    }


    fun showResultFragment(searchWord: String) {
        current = RESULT_FRAGMENT
        checkFragment(current)
        hideSoftKeyboard()
        // Passes the word to SPUtils under the search_map_words key on every submitted search.
        SPUtils.saveSearchWord(searchWord, "search_map_words")
        // A new Event is built each time, so searching the same word twice still posts a fresh
        // value to observers.
        mViewModel.mSearchWord.value = Event(searchWord)
        mMapIcon.visibility = View.VISIBLE
        mTvCancelBtn.visibility = View.GONE
        mImgBack.visibility = View.VISIBLE
        // Asks the map icon to take focus away from the search box.
        mMapIcon.requestFocus(200)
    }



    fun setInputText(word: String) {
        mEtSearch.setText(word)
        // Puts the cursor after the last character.
        mEtSearch.setSelection(word.length)
    }

    fun isEnableSearch(isEnable: Boolean) {
        mTvCancelBtn.isEnabled = isEnable
        mTvCancelBtn.isClickable = isEnable
    }

    private fun checkFragment(index: Int) {
        // Returns early when the target is already shown, so repeated calls commit no
        // transactions.
        if (mSelFragment == index) {
            return
        }
        val hide: Fragment = mFragments[mSelFragment]
        val fragment: Fragment = mFragments[index]
        // 提交事务
        if (fragment.isAdded) {
            supportFragmentManager.beginTransaction().run {
                hide(hide)
                show(fragment)
                commitAllowingStateLoss()
            }
        } else {
            supportFragmentManager.beginTransaction().run {
                hide(hide)
                add(com.touchtv.nanshan.R.id.mFrame, fragment, fragment.javaClass.simpleName)
                show(fragment)
                commitAllowingStateLoss()
            }
        }
        // 记录当前Fragment的位置
        mSelFragment = index
    }

    override fun onBackPressed() {
        // Back from the results returns to the history view; from the history view it leaves the
        // screen as usual.
        if (mSelFragment == RESULT_FRAGMENT) {
            showSearchFragment()
        } else {
            super.onBackPressed()
        }
    }

    override fun finish() {
        super.finish()
        // Runs on each finish, so leaving by cancel or by back plays the same transition.
        overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)
    }
    companion object {
        /**
         * These values are indices into mFragments and are what current and mSelFragment hold.
         */
        private const val RESULT_FRAGMENT = 1
        private const val SEARCH_FRAGMENT = 0
    }
}
