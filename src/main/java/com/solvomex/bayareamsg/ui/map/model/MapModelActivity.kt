/*
 * Hosts a map-mode search screen that switches between two fragments in one frame and offers a
 * two-level category picker in a popup window. Startup builds the toolbar, wires the search box
 * and cancel button, observes the view model's first- and second-level category results, and puts
 * the result fragment in the frame. The popup is built only after the first-level categories load,
 * and selecting a first-level row asks the view model for that row's second level. mSelFragment
 * records which fragment is shown, and checkFragment, showSearchFragment, showResultFragment and
 * onBackPressed all depend on it.
 */
package com.solvomex.bayareamsg.ui.map.model

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout

import androidx.appcompat.widget.Toolbar
import androidx.activity.viewModels
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cwh.mvvm_base.base.Event
import com.cwh.mvvm_base.base.Status
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.view.BaseActivity
import com.cwh.mvvm_base.utils.ToastUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Category
import com.solvomex.bayareamsg.utils.SPUtils
import com.solvomex.bayareamsg.widget.RPToolbar
import com.solvomex.bayareamsg.widget.smartpopupwindow.SmartPopupWindow

import kotlinx.android.synthetic.main.activity_map_model.*

class MapModelActivity : BaseActivity<SearchMapModelViewModel, ViewDataBinding>() {

    // Built only in initPopUpWindow, so any code reaching it must check isInitialized first or run
    // after categories have loaded.
    private lateinit var smartPopupWindow: SmartPopupWindow
    override val mViewModel: SearchMapModelViewModel by viewModels()
    private var firstTabAdapter: FirstTabAdapter? = null
    private var secondTabAdapter: SecondTabAdapter? = null
    private lateinit var popView: View
    private lateinit var firstRecyclerView: RecyclerView
    private lateinit var secondRecyclerView: RecyclerView
    private val mFragments: MutableList<Fragment> = ArrayList()
    // Index into mFragments of the fragment on screen: 0 for the history fragment, 1 for the
    // result fragment. It starts at 1 because initFragments puts the result fragment in the frame
    // first.
    private var mSelFragment = 1
    // Holds the same 0/1 value as mSelFragment, set just before each checkFragment call.
    var current = 1

    override fun initDataAndView() {

        val mToolbar = findViewById<View>(R.id.mToolbar) as Toolbar
        RPToolbar.newBuilder(mToolbar)
            .setBackImgClickListener { onBackPressed() }
            .setBackIconIsShow(true)
            .setToolBarTitle("地图模式")

        // Cancel clears the input and returns to the result fragment with an empty word, restoring
        // the category button.
        mTvCancel.click {
            mEtSearch.setText("")
            showResultFragment("")
            mTvCancel.visibility = View.GONE
            mCategory.visibility = View.VISIBLE

        }
        mViewModel.getCategory()
        mViewModel.mCategory.observe(this, { result ->
            when (result.status) {
                Status.SUCCESS -> {
                    val data = result.data
                    // The popup is built only for a non-empty list, which keeps data[0] in
                    // initPopUpWindow valid.
                    if (!data.isNullOrEmpty()) {
                        initPopUpWindow(data)
                    }
                }
            }
        })
        mViewModel.mSecondCategory.observe(this, { result ->
            when (result.status) {
                Status.SUCCESS -> setSecondRecyclerView(result.data)
            }
        })
        mCategory.click {
            // A click before the categories have loaded is ignored.
            if (!::smartPopupWindow.isInitialized) return@click
            if (smartPopupWindow.isShowing) hidePopupWindow() else showPopupWindow()
            // Runs after the toggle so the button styling matches the popup's new state.
            setCategoryTheme()
        }
        mEtSearch.setOnFocusChangeListener { v, hasFocus ->
            showSearchFragment()
        }
        mEtSearch.setOnEditorActionListener { v, actionId, event ->
            if (actionId == 3) {
                var search = mEtSearch.text.toString().trim()
                if (search.isNotEmpty()) {
                    showResultFragment(search)
                }else{
                    ToastUtils.showToast(this, "输入内容不能为空")
                }
            }
            true
        }
        mEtSearch.click {
            // Only acts while the result fragment is shown.
            if(mSelFragment==1){
                showSearchFragment()
                hideSoftKeyboard()
            }

        }


        initFragments()
    }


    private fun initPopUpWindow(data: List<Category>) {

        popView = layoutInflater.inflate(R.layout.pop_mapmodel_category, null)
        // Dismissing here fires the dismiss listener below, which resets the category button
        // styling.
        popView.findViewById<View>(com.touchtv.nanshan.R.id.cancel)?.click {
            smartPopupWindow.dismiss()
        }
        firstRecyclerView = popView.findViewById(R.id.firstRecyclerView)
        secondRecyclerView = popView.findViewById(R.id.secondRecyclerView)
        firstRecyclerView.layoutManager = LinearLayoutManager(this)
        secondRecyclerView.layoutManager = LinearLayoutManager(this)
        firstTabAdapter = FirstTabAdapter(this, data.toMutableList())
        firstRecyclerView.adapter = firstTabAdapter
        // Reloads the second level using the clicked row's zxtype, and the answer arrives through
        // mSecondCategory.
        firstTabAdapter!!.onItemClick = { position ->

            firstTabAdapter!!.notifyDataSetChanged()
            mViewModel.getSecondCategory(data[position].zxtype)
        }
        // Preloads the second level for the first row so the right-hand list is filled when the
        // popup first opens.
        mViewModel.getSecondCategory(data[0].zxtype)



        smartPopupWindow = SmartPopupWindow.Builder.build(this, popView)
            .setSize(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            .createPopupWindow()
        smartPopupWindow.setOnDismissListener {
            setCategoryTheme()
        }

    }

    // The first call creates the adapter and attaches it to secondRecyclerView. Later calls only
    // swap its data, and a null or empty result becomes an empty list. This needs initPopUpWindow
    // to have set secondRecyclerView, which holds because the second level is requested only from
    // there.
    fun setSecondRecyclerView(data: List<Category>?) {
        if (secondTabAdapter == null) {
            if (data.isNullOrEmpty()) {
                secondTabAdapter = SecondTabAdapter(this, mutableListOf())
            }else{
                secondTabAdapter = SecondTabAdapter(this, data.toMutableList())
            }

            secondRecyclerView.adapter = secondTabAdapter
            secondTabAdapter!!.onItemClick = { position ->
                secondTabAdapter!!.notifyDataSetChanged()
            }
            return
        }
        if (data.isNullOrEmpty()){
            secondTabAdapter!!.setNewData(mutableListOf())
        }else{
            secondTabAdapter!!.setNewData(data.toMutableList())
        }


    }

    // Shows blue text with the packup icon while the popup is open and dark text with the black
    // icon otherwise. The icon bounds come from two dimension resources.
    private fun setCategoryTheme() {

        var drawable: Drawable? = resources.getDrawable(R.mipmap.icon_black)
        if (smartPopupWindow.isShowing) {
            mCategory.setTextColor(resources.getColor(R.color.color_3196F9))
            drawable = resources.getDrawable(R.mipmap.icon_packup_blue)
        } else {
            mCategory.setTextColor(resources.getColor(R.color.color_333333))
            drawable = resources.getDrawable(R.mipmap.icon_black)
        }
        drawable!!.setBounds(
            0,
            0,
            resources.getDimension(R.dimen.dp_5).toInt(),
            resources.getDimension(R.dimen.dp_4).toInt()
        )
        mCategory.setCompoundDrawables(null, null, drawable, null)
    }


    fun hideSoftKeyboard() {
        // Uses the focused view's window token, and does nothing when no view has focus.
        val view = currentFocus
        if (null != view) {
            val imm =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    private fun initFragments() {

        mFragments.add(SearchMapModelHistoryFragment.newInstance("search"))
        mFragments.add(SearchMapModelResultFragment.newInstance("result"))

        val transaction = supportFragmentManager.beginTransaction()
        // Only the result fragment is placed at start, tagged with its class name. The history
        // fragment is added later by checkFragment.
        transaction.replace(
            com.touchtv.nanshan.R.id.mFrame,
            mFragments[1],
            mFragments[1]::class.simpleName
        ).commitAllowingStateLoss()
    }


    private fun showSearchFragment() {
        mCategory.visibility = View.GONE
        // Closes the category popup so it does not stay over the history list.
        hidePopupWindow()
        mTvCancel.visibility = View.VISIBLE

        current = 0
        checkFragment(0)
    }

    private fun showPopupWindow() {
        smartPopupWindow.showAtAnchorView(searchLayout, 2, 0);
    }

    private fun hidePopupWindow() {
        if (::smartPopupWindow.isInitialized) smartPopupWindow.dismiss()
    }

    fun showResultFragment(searchWord: String) {

        current = 1
        checkFragment(1)
        hideSoftKeyboard()
        // Every call stores the word, including the empty word passed by cancel and back. The word
        // is then posted wrapped in an Event on the view model.
        SPUtils.saveSearchWord(searchWord, "search_map_words")
        var v = mViewModel.mSearchWord
        v.value = Event(searchWord)
        mCategory.visibility = View.VISIBLE
        mTvCancel.visibility = View.GONE
        mCategory.requestFocus(200)
    }

    // Places the cursor after the last character of the new text.
    fun setInputText(word: String) {
        mEtSearch.setText(word)
        mEtSearch.setSelection(word.length)
    }

    fun isEnableSearch(isEnable: Boolean) {
        mTvCancel.isEnabled = isEnable
        mTvCancel.isClickable = isEnable
    }

    // Does nothing if the index is already shown. Otherwise it hides the current fragment and
    // shows the target, adding the target to the frame the first time. Example: on the first
    // search focus mSelFragment is 1 and index is 0, so the result fragment is hidden, the history
    // fragment is added and shown, and mSelFragment becomes 0.
    private fun checkFragment(index: Int) {

        if (mSelFragment == index) {
            return
        }
        val hideFragment = mFragments[mSelFragment]
        val showFragment = mFragments[index]
        if (showFragment.isAdded) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.hide(hideFragment)
            transaction.show(showFragment)
            transaction.commitAllowingStateLoss()
        } else {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.hide(hideFragment)
            transaction.add(com.touchtv.nanshan.R.id.mFrame, showFragment, showFragment.javaClass.simpleName)
            transaction.show(showFragment)
            transaction.commitAllowingStateLoss()
        }
        mSelFragment = index
    }


    override fun onBackPressed() {
        // Back from the history fragment returns to results instead of closing the activity.
        if (mSelFragment==0){
            showResultFragment("")
            return
        }
        super.onBackPressed()
    }

    override fun finish() {
        super.finish()
        // Runs after super.finish() so the custom exit animation replaces the default one.
        overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_map_model
    }

    override fun getMViewModelVariableId(): Int {
        return -1
    }

    companion object {
        private const val SEARCH_FRAGMENT = 0
        private const val RESULT_FRAGMENT = 1
    }
}
