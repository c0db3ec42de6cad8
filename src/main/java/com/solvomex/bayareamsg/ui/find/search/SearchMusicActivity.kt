/*
 * A screen that uses SearchExhibitionViewModel with the activity_music layout and, in the code
 * here, only sets up its toolbar. initDataAndView finds the toolbar and passes it to the RPToolbar
 * builder, which shows a back icon and a title.
 */
package com.solvomex.bayareamsg.ui.find.search

import android.os.Build
import android.view.View
import androidx.annotation.RequiresApi
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding

import com.cwh.mvvm_base.base.view.BaseActivity
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.widget.RPToolbar

class SearchMusicActivity : BaseActivity<SearchExhibitionViewModel, ViewDataBinding>() {

    override val mViewModel : SearchExhibitionViewModel by viewModels()
    /**
     * The annotation marks this method as needing API level 26 or higher.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    override fun initDataAndView() {

        (findViewById<View>(R.id.mToolbar) as Toolbar).let {
            RPToolbar.newBuilder(it)
                .setBackImgClickListener { onBackPressed() }
                .setBackIconIsShow(true)
                .setToolBarTitle("音乐节")
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_music
    }

    override fun getMViewModelVariableId(): Int {
        return -1
    }
}
