/*
 * Feeds a ViewPager a carousel that keeps paging: the count is Int.MAX_VALUE and each position
 * maps onto the banner list by modulo. Each page is a freshly inflated view with a rounded image
 * loaded through GlideUtils. Tapping a page opens it through HandlerContentType when its banner
 * has a link. The page view itself is the key object, so isViewFromObject compares by equality and
 * destroyItem removes that view.
 */
package com.solvomex.bayareamsg.ui.find.gym

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.cwh.mvvm_base.base.click
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.FindBanner
import com.solvomex.bayareamsg.utils.GlideUtils
import com.solvomex.bayareamsg.utils.HandlerContentType

class GYMBannerAdapter(val context: Context, val banners: List<FindBanner>) : PagerAdapter() {

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun getCount(): Int {
        return Int.MAX_VALUE
    }

    override fun instantiateItem(container: ViewGroup, mposition: Int): Any {
        // banners must not be empty, because % 0 throws; with 3 banners, position 7 maps to banner
        // 1.
        var position = mposition % banners.size
        // Lifts a negative remainder into range, so -1 with 3 banners becomes 2.
        if (position < 0){
            position += banners.size
        }

        val view = LayoutInflater.from(context).inflate(R.layout.item_gym_banner, container, false)

        view.findViewById<ImageView>(R.id.mIcon).apply {
            // This drawable shows until GlideUtils loads the picture.
            setImageResource(R.drawable.point_select)
            GlideUtils.loadRoundImage(context = this@GYMBannerAdapter.context, url = banners[position].picurl
                    ?: "", error = R.drawable.pay_unclick_bg, placeHolder = R.drawable.pay_unclick_bg, imageView = this)
            view.click {
                // Banners without a link ignore taps.
                if(!banners[position].link.isNullOrEmpty()){
                    HandlerContentType.startActivity(this@GYMBannerAdapter.context, banners[position])
                }
            }
        }

        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
