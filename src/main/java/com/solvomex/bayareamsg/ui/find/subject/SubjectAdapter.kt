/*
 * Binds each ThemeActivities to an item_subject row with its title, address and cover image, and a
 * status line. The status line comes from comparing the activity's start and end dates with
 * today's date. Tapping a row passes the bean to HandlerContentType.startActivity.
 */
package com.solvomex.bayareamsg.ui.find.subject

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cwh.mvvm_base.base.adapter.BaseRecyclerViewAdapter
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.utils.TimeCovertUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.ThemeActivities
import com.solvomex.bayareamsg.utils.GlideUtils
import com.solvomex.bayareamsg.utils.HandlerContentType
import kotlinx.android.synthetic.main.item_subject.view.*

open class SubjectAdapter(mContext: Context, mData:MutableList<ThemeActivities>):
     BaseRecyclerViewAdapter<ThemeActivities>(mContext, mData) {
     override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
          return SubjectViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_subject,parent,false))
     }

     override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
          val bean = mData[position]
          holder.itemView.mTitle.text = bean.name ?: ""
          holder.itemView.mAddress.text = bean.address ?: ""
          GlideUtils.loadImage(mContext, bean.coverpic, imageView = holder.itemView.mIcon)
          // The start date, the end date and today's date are all parsed with the same
          // "yyyy-MM-dd" pattern, so the three millisecond values can be compared directly.
          val endTime = TimeCovertUtils.convertToMills(bean.endtime, "yyyy-MM-dd")
          val startTime = TimeCovertUtils.convertToMills(bean.starttime, "yyyy-MM-dd")
          val cutTime = TimeCovertUtils.convertToMills(TimeCovertUtils.getFormatTime(System.currentTimeMillis()), "yyyy-MM-dd")
          // A row reads as ended only when the end date is before today, and as not started only
          // when the start date is after today. Both cases use the grey colour. An activity that
          // starts or ends today falls through to the in-progress branch.
          if (endTime < cutTime) {
               holder.itemView.mTime.text =  "已结束"
               holder.itemView.mTime.setTextColor(mContext.resources.getColor(R.color.color_D8D8D8))
          } else if (startTime > cutTime) {
               holder.itemView.mTime.text =  "未开始"
               holder.itemView.mTime.setTextColor(mContext.resources.getColor(R.color.color_D8D8D8))
          } else {
               holder.itemView.mTime.text =  bean.endtime + "结束"
               holder.itemView.mTime.setTextColor(mContext.resources.getColor(R.color.color_666666))
          }

          // Each bind sets the listener with this row's bean, so a recycled view opens the item it
          // now shows.
          holder.itemView.click {
               HandlerContentType.startActivity(mContext,bean)
          }
     }
}
