/*
 * Configures an existing Toolbar that is reached through newBuilder. Its layout holds a title, a
 * right text, a right image, a back image and a content container. Each Builder method looks up
 * its child view by id, changes it at once and returns the same Builder, so calls chain and there
 * is no final build step. Order matters only when two calls touch the same view, and the later
 * call wins. The visibility toggles use GONE, so hidden views also give up their layout space.
 */
package com.solvomex.bayareamsg.widget

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.find
import com.cwh.mvvm_base.utils.DisplayUtils
import com.touchtv.nanshan.R

class RPToolbar {
    /**
     * Holds no state beyond the toolbar reference. Two Builders on the same toolbar therefore act
     * on the same views, and the last write to each view wins.
     */
    class Builder(private val mToolbar: Toolbar) {

        fun setToolBarBg(@ColorInt color: Int): Builder {
            mToolbar.setBackgroundColor(color)
            return this
        }

        fun setToolBarRes(@DrawableRes resId: Int): Builder {
            mToolbar.setBackgroundResource(resId)
            return this
        }

        fun setToolBarTitle(title: String): Builder {
            mToolbar.find<TextView>(R.id.mTvTitle).text = title
            return this
        }

        fun setToolBarTitle(@StringRes resId: Int): Builder {
            mToolbar.find<TextView>(R.id.mTvTitle).setText(resId)
            return this
        }


        fun setToolBarTitleColor(@ColorInt color: Int): Builder {
            mToolbar.find<TextView>(R.id.mTvTitle).setTextColor(color)
            return this
        }

        fun isShowToolBarTitle(isShow: Boolean): Builder {
            mToolbar.find<View>(R.id.mTvTitle).visibility = if (isShow) View.VISIBLE else View.GONE
            return this
        }

        fun setToolBarRightText(text: String): Builder {
            mToolbar.find<TextView>(R.id.mTvRightText).text = text
            return this
        }

        fun setToolBarRightText(@StringRes resId: Int): Builder {
            mToolbar.find<TextView>(R.id.mTvRightText).setText(resId)
            return this
        }

        fun setToolBarRightTextColor(@ColorInt color: Int): Builder {
            mToolbar.find<TextView>(R.id.mTvRightText).setTextColor(color)
            return this
        }

        fun setRightTextClickListener(onTextClick: () -> Unit): Builder {
            mToolbar.find<View>(R.id.mTvRightText).click {
                onTextClick.invoke()
            }
            return this
        }

        fun setRightTextIsShow(isShow: Boolean): Builder {
            mToolbar.find<View>(R.id.mTvRightText).visibility = if (isShow) View.VISIBLE else View.GONE
            return this
        }

        fun setRightImgIsShow(isShow: Boolean): Builder {
            mToolbar.find<View>(R.id.mImgRight).visibility = if (isShow) View.VISIBLE else View.GONE
            return this
        }

        fun setRightImgRes(@DrawableRes resId: Int): Builder {
            mToolbar.find<ImageView>(R.id.mImgRight).setImageResource(resId)
            return this
        }

        fun setRightImgClickListener(onRightImgClick: () -> Unit): Builder {
            mToolbar.find<View>(R.id.mImgRight).click {
                onRightImgClick.invoke()
            }
            return this
        }

        fun setBackImgClickListener(onBackImgClick: () -> Unit): Builder {
            mToolbar.find<View>(R.id.mImgBack).click {
                onBackImgClick.invoke()
            }
            return this
        }

        fun setBackImgRes(@DrawableRes resId: Int): Builder {
            mToolbar.find<ImageView>(R.id.mImgBack).setImageResource(resId)
            return this
        }

        fun setBackIconIsShow(isShow: Boolean): Builder {
            mToolbar.find<View>(R.id.mImgBack).visibility = if (isShow) View.VISIBLE else View.GONE
            return this
        }

        /**
         * Makes room for the status bar above the toolbar. The toolbar grows to the status height
         * plus the toolbar height, and the content container is pushed down by the status height
         * so its controls sit below the status bar. Heights are assigned, not added, so calling
         * this twice gives the same result. For example, a status height of 72 and a toolbar
         * height of 168 give a toolbar 240 pixels tall, with its content starting 72 pixels down.
         */
        fun setToolbarTranslucent(context: Context): Builder {
            val layoutParams: ViewGroup.LayoutParams = mToolbar.layoutParams
            layoutParams.height = DisplayUtils.getStatusHeight(context) + DisplayUtils.getToolBarHeight(mToolbar, context)
            // Reassigning layoutParams, rather than only editing the object, is what makes the
            // view request a new layout.
            mToolbar.layoutParams = layoutParams
            val mToolbarContent = mToolbar.find<ConstraintLayout>(com.solvomex.bayareamsg.R.id.mToolbarContent)
            // The cast needs the container to be a direct child of the Toolbar. Layout params from
            // any other parent type would throw a ClassCastException here.
            val contentLayoutParams: Toolbar.LayoutParams = mToolbarContent.layoutParams as Toolbar.LayoutParams
            contentLayoutParams.topMargin = DisplayUtils.getStatusHeight(context)
            mToolbarContent.layoutParams = contentLayoutParams
            return this
        }

    }

    companion object {
        fun newBuilder(toolbar: Toolbar): Builder {
            return Builder(toolbar)
        }
    }
}
