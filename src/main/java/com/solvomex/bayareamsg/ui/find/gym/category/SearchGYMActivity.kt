/*
 * Hosts gym search for one tag, whose name and attribute come from the launching intent. It swaps
 * between two fragments, a list at index 0 and a result view at index 1, and mSelFragment tracks
 * which one is visible. Submitting a non-empty query switches to results, hides the keyboard,
 * saves the word and posts it to the view model's mSearchWord. Back presses and taps on the search
 * field while results are showing return to the list rather than leaving. initFragments must fill
 * mFragments before checkFragment indexes it.
 */
package com.solvomex.bayareamsg.ui.find.gym.category

import android.content.Intent
import android.os.Build
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import com.cwh.mvvm_base.base.Event
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.view.BaseActivity
import com.cwh.mvvm_base.utils.ToastUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.ui.map.model.MapModelActivity
import com.solvomex.bayareamsg.utils.SPUtils
import com.solvomex.bayareamsg.widget.RPToolbar

class SearchGYMActivity : BaseActivity<SearchGYMViewModel, ViewDataBinding>() {
    /**
     * Last index requested through showSearchFragment or showResultFragment; switching logic reads
     * mSelFragment instead.
     */
    var current = 0

    companion object {
        /**
         * Positions of the two fragments within mFragments.
         */
        private const val SEARCH_FRAGMENT = 0
        private const val RESULT_FRAGMENT = 1
    }

    /**
     * Index of the fragment currently shown; it starts at 0 to match the fragment placed by
     * initFragments.
     */
    private var mSelFragment = 0
    override fun getLayoutId(): Int {
        return R.layout.activity_search_gym
    }

    override fun getMViewModelVariableId(): Int {
        return -1
    }

    override val mViewModel: SearchGYMViewModel by viewModels()

    @RequiresApi(Build.VERSION_CODES.O)
    override fun initDataAndView() {
        val tagname = intent.getStringExtra("tagname")
        val tagattr = intent.getStringExtra("tagattr")
        RPToolbar.newBuilder(findViewById<View>(R.id.mToolbar) as Toolbar)
            .setBackImgClickListener { onBackPressed() }
            .setBackIconIsShow(true)
            .setToolBarTitle(tagname ?: "")
        findViewById<EditText>(R.id.mEtSearch).hint = "搜索"
        // Only the IME search action runs a query, but the listener returns true for every action,
        // so all editor actions are consumed.
        findViewById<EditText>(R.id.mEtSearch).setOnEditorActionListener { textView, actionId, _ ->

            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val searchWord: String = findViewById<EditText>(R.id.mEtSearch).text.toString().trim()
                // Input is trimmed first, so "   " counts as empty and only shows the toast.
                if (searchWord.isNotEmpty()) {
                    showResultFragment(searchWord)
                } else {
                    ToastUtils.showToast(this, "输入内容不能为空")
                }
            }
            true
        }
        findViewById<TextView>(R.id.mMapIcon).click {
            startActivity(Intent(this, MapModelActivity::class.java))
        }
        // Tapping the field while results are visible goes back to the list fragment.
        findViewById<EditText>(R.id.mEtSearch).click {
            if (mSelFragment == 1) {
                showSearchFragment()
            }
        }
        initFragments(tagname, tagattr)
    }

    fun isEnableSearch(isEnable: Boolean) {

    }

    fun hideSoftKeyboard() {
        val view = getCurrentFocus()
        if (view != null) {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    private val mFragments: MutableList<Fragment> = ArrayList()
    /**
     * Only the list fragment is put into the container here; the result fragment is created now
     * but added on its first switch in checkFragment.
     */
    private fun initFragments(tagname: String, tagattr: String) {
        mFragments.add(GYMListFragment.newInstance("search", tagname, tagattr))
        mFragments.add(SearchGYMResultFragment.newInstance("result", tagname, tagattr))
        val transaction = supportFragmentManager.beginTransaction()
        // 初始化时显示第一个Fragment，这里可以根据实际情况选择显示哪一个
        transaction.replace(R.id.mFrame, mFragments[0], mFragments[0]::class.simpleName)
        transaction.commitAllowingStateLoss()
    }

    private fun showSearchFragment() {
        current = 0
        checkFragment(current)
    }

    /**
     * Runs on every valid search, even when results are already showing, so a new word is still
     * saved and posted.
     */
    fun showResultFragment(searchWord: String) {
        current = 1
        checkFragment(current)
        hideSoftKeyboard()
        SPUtils.saveSearchWord(searchWord)
        mViewModel.mSearchWord.value = Event(searchWord)
    }

    /**
     * Moves the cursor to the end of the new text; e.g. "yoga" leaves it at position 4.
     */
    fun setInputText(word: String) {
        findViewById<EditText>(R.id.mEtSearch).setText(word)
        findViewById<EditText>(R.id.mEtSearch).setSelection(word.length)
    }

    private fun checkFragment(index: Int) {
        // Returns early when the target is already visible, so no empty transaction is committed.
        if (mSelFragment == index) {
            return
        }
        val preFragment: Fragment = mFragments[mSelFragment]
        val targetFragment: Fragment = mFragments[index]
        // After the first add, switches only hide and show, so the hidden fragment keeps its views
        // and state.
        if (targetFragment.isAdded) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.hide(preFragment)
            transaction.show(targetFragment)
            transaction.commitAllowingStateLoss()
        } else {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.hide(preFragment)
            transaction.add(R.id.mFrame, targetFragment, targetFragment.javaClass.simpleName)
            transaction.show(targetFragment)
            transaction.commitAllowingStateLoss()
        }
        // Updated only after the commit, so the next switch hides the fragment that is actually on
        // screen.
        mSelFragment = index
    }

    override fun onBackPressed() {
        // From results, Back returns to the list; only from the list does it close the activity.
        if (mSelFragment == 1) {
            showSearchFragment()
        } else {
            super.onBackPressed()
        }
    }

    override fun finish() {
        super.finish()
        // Placed in finish, so the custom transition applies to every way the activity closes,
        // including the toolbar back button.
        overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)
    }
}
