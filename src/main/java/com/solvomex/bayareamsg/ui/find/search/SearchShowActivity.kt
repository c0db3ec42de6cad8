/*
 * Runs a search screen with a toolbar, a search field and one frame that swaps between two
 * fragments: the list fragment is shown first, and the result fragment is added the first time a
 * search is made. When the keyboard's search action is pressed with non-empty text, the result
 * fragment is shown, the keyboard is hidden, the word is saved through SPUtils and posted into the
 * view model's mSearchWord as an Event. Pressing back, clearing the field or tapping the field
 * while results are shown returns to the list. mSelFragment holds the visible index into
 * mFragments, so initFragments must fill that list before any switch.
 */
package com.solvomex.bayareamsg.ui.find.search

import android.content.Context
import android.os.Build
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView

import androidx.activity.viewModels
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment

import com.bytedance.applog.tracker.Tracker
import com.cwh.mvvm_base.base.Event
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.view.BaseActivity
import com.cwh.mvvm_base.utils.ToastUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.utils.SPUtils
import com.solvomex.bayareamsg.widget.RPToolbar

class SearchShowActivity : BaseActivity<SearchShowViewModel, ViewDataBinding>() {

    var current = 0

    /**
     * Index into mFragments of the fragment now shown; it starts at SEARCH_FRAGMENT because
     * initFragments puts mFragments[0] into the frame.
     */
    private var mSelFragment = SEARCH_FRAGMENT

    override val mViewModel: SearchShowViewModel by viewModels()

    /**
     * Filled by initFragments in the order of the SEARCH_FRAGMENT and RESULT_FRAGMENT constants,
     * so those constants can be used as indices.
     */
    private val mFragments = mutableListOf<Fragment>()

    companion object {
        private const val SEARCH_FRAGMENT = 0
        private const val RESULT_FRAGMENT = 1
    }

    @RequiresApi(Build.VERSION_CODES.O)
    override fun initDataAndView() {

        val mTag = intent.getStringExtra("title") ?: ""
        // mTag is already non-null here, so this check only replaces an empty extra with the
        // default title.
        val title = if (mTag.isNullOrEmpty()) "戏剧演出" else mTag

        RPToolbar.newBuilder(findViewById<Toolbar>(R.id.mToolbar))
            .setBackImgClickListener {
                onBackPressed()
            }
            .setBackIconIsShow(true)
            .setToolBarTitle(title)

        findViewById<EditText>(R.id.mEtSearch).hint = "搜索名称"
    
        // Clearing the text also drops any shown results and returns to the list fragment.
        findViewById<ImageView>(R.id.mIvDeleteEt).click {
            findViewById<EditText>(R.id.mEtSearch).setText("")
            hideSoftKeyboard()
            showSearchFragment()
        }
        findViewById<EditText>(R.id.mEtSearch).onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus ->
                Tracker.onFocusChange(view, hasFocus)
                // The delete icon shows only while the field has focus.
                findViewById<ImageView>(R.id.mIvDeleteEt).visibility = if (hasFocus) View.VISIBLE else View.GONE
            }
        // Returning true consumes every editor action, not only search. Whitespace-only input such
        // as "  " trims to empty and shows the toast instead of searching.
        findViewById<EditText>(R.id.mEtSearch).setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val searchWord = findViewById<EditText>(R.id.mEtSearch).text.toString().trim()
                if (searchWord.isNotEmpty()) {
                    showResultFragment(searchWord)
                } else {
                    ToastUtils.showToast(this, "输入内容不能为空")
                }
            }
            true
        }
        // A tap on the field while results are shown goes back to the list; on the list it does
        // nothing.
        findViewById<EditText>(R.id.mEtSearch).click {
            if (mSelFragment == RESULT_FRAGMENT) {
                showSearchFragment()
            }
        }
        initFragments()
    }

    fun hideSoftKeyboard() {
        // With no focused view there is no window token, so nothing is hidden.
        currentFocus?.let { v ->
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(v.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    fun isEnableSearch(isEnable: Boolean) {
    }

    private fun initFragments() {
        // A missing or empty extra becomes "10"; toInt below throws for text that is not a whole
        // number.
        val topicType = intent.getStringExtra("topictype").let { if (it.isNullOrEmpty()) "10" else it }

        mFragments.add(ShowListFragment(topicType.toInt()))
        mFragments.add(SearchShowResultFragment(topicType.toInt()))

        supportFragmentManager.beginTransaction().apply {
            // Only the list fragment is placed in the frame at start; checkFragment adds the
            // result fragment when it is first needed.
            replace(com.touchtv.nanshan.R.id.mFrame, mFragments[0], mFragments[0]::class.simpleName)
            commitAllowingStateLoss()
        }
    }

    private fun showSearchFragment() {
        current = SEARCH_FRAGMENT
        checkFragment(SEARCH_FRAGMENT)
    }

    /**
     * The fragment is switched before the word is posted, so a second search while results are
     * shown only posts the new word.
     */
    fun showResultFragment(searchWord: String) {
        current = RESULT_FRAGMENT
        checkFragment(RESULT_FRAGMENT)
        hideSoftKeyboard()
        SPUtils.saveSearchWord(searchWord)
        mViewModel.mSearchWord.value = Event(searchWord)
    }

    fun setInputText(word: String) {
        findViewById<EditText>(R.id.mEtSearch).setText(word)
        findViewById<EditText>(R.id.mEtSearch).setSelection(word.length)
    }

    // Hides the current fragment and shows the one at index, adding it on first use.
    private fun checkFragment(index: Int) {
        // Nothing happens when the index is already visible, so the result fragment is never added
        // twice.
        if (mSelFragment == index) return

        val hideFragment = mFragments[mSelFragment]
        val showFragment = mFragments[index]
        // On the first search the result fragment is not yet added and goes through the add
        // branch; later switches only hide and show.
        if (showFragment.isAdded) {
            supportFragmentManager.beginTransaction().apply {
                hide(hideFragment)
                show(showFragment)
                commitAllowingStateLoss()
            }
        } else {
            supportFragmentManager.beginTransaction().apply {
                hide(hideFragment)
                add(com.touchtv.nanshan.R.id.mFrame, showFragment, showFragment.javaClass.simpleName)
                show(showFragment)
                commitAllowingStateLoss()
            }
        }
        mSelFragment = index
    }

    override fun onBackPressed() {
        // Back from results returns to the list instead of closing the screen.
        if (mSelFragment == RESULT_FRAGMENT) {
            showSearchFragment()
        } else {
            super.onBackPressed()
        }
    }

    override fun finish() {
        super.finish()
        // Called after super.finish so this pair of animations replaces the default closing
        // transition.
        this.overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
    }

    override fun getLayoutId() = R.layout.activity_search_exhibition
    override fun getMViewModelVariableId() = -1
}
