/*
 * Supplies the pages of a looping banner carousel: each page shows a content item's cover image
 * and title, and tapping it opens that item through HandlerContentType. The page count is reported
 * as Integer.MAX_VALUE and each pager position is folded back onto the list with a modulo, so
 * scrolling keeps cycling through the same banners.
 */
package com.solvomex.bayareamsg.ui.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.cwh.mvvm_base.base.click
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.Content
import com.solvomex.bayareamsg.utils.GlideUtils
import com.solvomex.bayareamsg.utils.HandlerContentType

class BannerAdapter(
    val context: Context,
    val banners: List<Content>
) : PagerAdapter() {

    /**
     * Effectively endless, so the banner list must be non-empty because instantiateItem takes the
     * position modulo its size.
     */
    override fun getCount(): Int = Integer.MAX_VALUE

    override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Maps the pager position to a banner index, e.g. with 3 banners position 7 gives 7 % 3 =
        // 1; a negative remainder is shifted up into range.
        var pos = position % banners.size
        if (pos < 0) {
            pos += banners.size
        }
        val banner = banners[pos]
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_banner, container, false)
        view.findViewById<ImageView>(com.touchtv.nanshan.R.id.mIcon)
            .setImageResource(R.drawable.point_select)

        GlideUtils.loadImage(
            context,
            banner.coverurl ?: "",
            R.drawable.pay_unclick_bg,
            R.drawable.pay_unclick_bg,
            view.findViewById<ImageView>(com.touchtv.nanshan.R.id.mIcon)
        )

        view.findViewById<TextView>(com.touchtv.nanshan.R.id.mTvTitle).text = banner.title ?: ""

        view.click {
            HandlerContentType.startActivity(context, banner)
        }

        container.addView(view)
        return view
    }
}
