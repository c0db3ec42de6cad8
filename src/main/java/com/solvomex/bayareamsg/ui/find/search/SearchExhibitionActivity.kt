/*
 * An activity that puts a search box above one container and swaps two fragments in it: index 0 is
 * shown first, and index 1 shows results. Submitting a non-blank word from the keyboard's search
 * action switches to results, saves the word through SPUtils and posts it to the view model
 * wrapped in an Event. Tapping the box, the delete icon or back returns to index 0. Switching
 * hides the visible fragment and shows or adds the target, and mSelFragment records which index is
 * on screen.
 */
package com.solvomex.bayareamsg.ui.find.search

import android.os.Build
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView

import androidx.activity.viewModels
import androidx.annotation.RequiresApi
import androidx.core.view.isVisible
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment

import com.cwh.mvvm_base.base.Event
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.view.BaseActivity
import com.cwh.mvvm_base.utils.ToastUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.utils.SPUtils
import com.solvomex.bayareamsg.widget.RPToolbar

/**
 * des:看展搜索界面
 */
class SearchExhibitionActivity : BaseActivity<SearchExhibitionViewModel, ViewDataBinding>() {


    override val mViewModel: SearchExhibitionViewModel by viewModels()

    private val mFragments = arrayListOf<Fragment>()

    /**
     * Index into mFragments of the visible fragment; it starts at 0 to match the fragment that
     * initFragments places first.
     */
    private var mSelFragment = 0

    companion object {
        private const val SEARCH_FRAGMENT = 0
        private const val RESULT_FRAGMENT = 1
    }

    var current = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_search_exhibition
    }

    override fun getMViewModelVariableId(): Int {
        return -1
    }

    @RequiresApi(Build.VERSION_CODES.O)
    override fun initDataAndView() {
        RPToolbar.newBuilder(findViewById(R.id.mToolbar))
            .setBackImgClickListener {
                onBackPressed()
            }.setBackIconIsShow(true)
            .setToolBarTitle("休闲看展")


        findViewById<ImageView>(R.id.mIvDeleteEt).click {
            findViewById<EditText>(R.id.mEtSearch).setText("")
            hideSoftKeyboard()
            showSearchFragment()
        }

        // The delete icon is visible only while the search box has focus.
        findViewById<EditText>(R.id.mEtSearch).setOnFocusChangeListener { _, hasFocus ->
            findViewById<ImageView>(R.id.mIvDeleteEt).isVisible = hasFocus
        }

        // Returns true for every action, so the event is always consumed. Input is trimmed first,
        // so "  " becomes empty and only a toast is shown.
        findViewById<EditText>(R.id.mEtSearch).setOnEditorActionListener { _, actionId, _ ->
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

        // A tap while results are showing goes back to index 0; a tap while index 0 is showing
        // does nothing.
        findViewById<EditText>(R.id.mEtSearch).click {
            if (mSelFragment == RESULT_FRAGMENT) {
                showSearchFragment()
            }
        }
        initFragments()

    }


    //隐藏软键盘
    fun hideSoftKeyboard() {
        // currentFocus can be null, in which case no keyboard is hidden.
        val view = currentFocus
        view?.run {
            val imm: InputMethodManager =
                getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(
                view.windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
        }
    }

    fun isEnableSearch(isEnable: Boolean) {
    }

    private fun initFragments() {
        mFragments.add(
            ExhibitionListFragment.newInstance("search")
        )
        mFragments.add(
            SearchResultFragment.newInstance("result")
        )

        // Only the first fragment goes into the container here; the result fragment is added
        // lazily by checkFragment.
        supportFragmentManager.beginTransaction()
            .replace(R.id.mFrame, mFragments[0], mFragments[0]::class.simpleName)
            .commitAllowingStateLoss()

    }

    private fun showSearchFragment() {
        current = SEARCH_FRAGMENT
        checkFragment(SEARCH_FRAGMENT)
    }

    fun showResultFragment(searchWord: String) {
        current = RESULT_FRAGMENT
        checkFragment(RESULT_FRAGMENT)
        hideSoftKeyboard()
        //添加一条搜索记录
        SPUtils.saveSearchWord(searchWord)
        mViewModel.mSearchWord.value = Event(searchWord)

    }

    /**
     * Setting the selection to word.length puts the cursor at the end, so "art" leaves it at 3.
     */
    fun setInputText(word: String) {
        findViewById<EditText>(R.id.mEtSearch).setText(word)
        findViewById<EditText>(R.id.mEtSearch).setSelection(word.length)
    }

    private fun checkFragment(sel: Int) {
        // Already on the target index means no transaction. A second search from results keeps the
        // same fragment and only posts the new word.
        if (mSelFragment == sel) return
        val fragmentSel = mFragments[mSelFragment]
        val fragment = mFragments[sel]

        // The result fragment is added on its first request only; after that it is hidden and
        // shown, so its state is kept.
        if (fragment.isAdded) {
            supportFragmentManager.beginTransaction()
                .hide(fragmentSel)
                .show(fragment)
                .commitAllowingStateLoss()
        } else {
            supportFragmentManager.beginTransaction()
                .hide(fragmentSel)
                .add(R.id.mFrame, fragment, fragment::class.java.simpleName)
                .show(fragment)
                .commitAllowingStateLoss()

        }
        mSelFragment = sel

    }

    /**
     * From results, back returns to index 0 instead of leaving the activity.
     */
    override fun onBackPressed() {
        if (mSelFragment == RESULT_FRAGMENT) {
            showSearchFragment()
        } else {

            super.onBackPressed()
        }
    }


    override fun finish() {
        super.finish()
        // Called after super.finish so the custom enter and exit animations replace the default
        // close transition.
        overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)
    }

}
