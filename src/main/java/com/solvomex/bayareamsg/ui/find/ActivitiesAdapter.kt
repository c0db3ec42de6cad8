/*
 * Binds a list of ThemeActivities into RecyclerView rows through BaseRecyclerViewAdapter's content
 * hooks. Each row shows a banner image, name and memo, and tapping the row hands the item to
 * HandlerContentType. Below that, the row's atlas container is rebuilt on every bind with at most
 * three child views from the item's nested list. Each child has its own image, title and tap
 * target.
 */
package com.solvomex.bayareamsg.ui.find

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.ThemeActivities
import com.solvomex.bayareamsg.utils.GlideUtils
import com.solvomex.bayareamsg.utils.HandlerContentType

open class ActivitiesAdapter(mContext: Context, mData: List<ThemeActivities>) : BaseRecyclerViewAdapter<ThemeActivities>(mContext, mData) {

    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_activities, parent, false)
        return IngViewHolder(view)
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val activities: ThemeActivities = mData[position]
        // Null URLs and texts are passed on as empty strings rather than skipped, so each field is
        // always overwritten on a recycled row.
        GlideUtils.loadImage(mContext, activities.bannerpic ?: "", imageView = holder.itemView.findViewById(R.id.mIcon))
        holder.itemView.findViewById<TextView>(R.id.mTitle).text = activities.name ?: ""
        holder.itemView.findViewById<TextView>(R.id.mNum).text = activities.memo ?: ""
        holder.itemView.click {
            HandlerContentType.startActivity(mContext, activities)
        }
        val atlas = holder.itemView.findViewById<LinearLayoutCompat>(R.id.atlas)
        // Clearing first is needed because holders are recycled; without it a reused row would
        // keep the previous item's children and grow on each bind.
        atlas.removeAllViews()
        activities.list?.let { list ->
            if (list.isNotEmpty()) {
                for (i in list.indices) {
                    // Only indices 0 to 2 get views: a five-item list shows three children, while
                    // an empty or null list leaves the container empty.
                    if (i < 3) {
                        // Inflating with no parent drops the root's layout params, so addView
                        // gives the child the container's default params.
                        val atlasView = LayoutInflater.from(mContext).inflate(R.layout.item_activities_atlas, null, false)
                        val atlasImg = atlasView.findViewById<ImageView>(R.id.mImg)
                        val atlasTitle = atlasView.findViewById<TextView>(R.id.mAtlasTitle)
                        GlideUtils.loadImage(mContext, list[i].smallimgurl ?: "", imageView = atlasImg)
                        atlasTitle.text = list[i].name ?: ""
                        atlasView.click {
                            // Each iteration's click lambda captures its own index, so each child
                            // opens its own entry rather than the last one.
                            HandlerContentType.startActivity(mContext, list[i])
                        }
                        atlas.addView(atlasView)
                    }
                }
            }
        }
    }
}
