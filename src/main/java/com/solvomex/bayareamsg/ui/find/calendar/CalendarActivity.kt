/*
 * Shows a schedule split into four time-range tabs: "全部", "一周内", "一个月内" and "选择日期". Each tab is
 * kept in step with a swipeable ViewPager of fragments. Selecting or reselecting the fourth tab
 * opens a popup month calendar. Picking a date there relabels that tab, sends the date to the view
 * model as a zero-padded year-month-day string, and closes the popup. setCalender must run before
 * initTabAndViewPager, because the tab listeners and the date listener both use the lateinit popup
 * window. The selectDate arrow icon follows the popup state: icon_black_t while it is open,
 * icon_black after it is dismissed, and icon_gray on the other tabs.
 */
package com.solvomex.bayareamsg.ui.find.calendar

import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.annotation.RequiresApi
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.androidkun.xtablayout.XTabLayout
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.view.BaseActivity
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.widget.RPToolbar
import com.solvomex.bayareamsg.widget.smartpopupwindow.SmartPopupWindow
import com.solvomex.bayareamsg.widget.viewpager.IndicatorViewAdapter
import com.solvomex.bayareamsg.widget.viewpager.SViewPager

class CalendarActivity : BaseActivity<CalendarModel, ViewDataBinding>() {
    override val mViewModel: CalendarModel by viewModels()
    /**
     * Holds the index of the page most recently reported by onPageSelected.
     */
    var currentIndex: Int = 0
    /**
     * Stays null until the user first picks a date in the calendar; after that it is used to build
     * the fourth tab's label.
     */
    private var currentDate: CalendarDay? = null
    /**
     * The order must match the tab titles, because tab position and page index are treated as the
     * same number.
     */
    private val fragmentList = mutableListOf<Fragment>()//fragment的集合
    private lateinit var calendarView: View
    /**
     * Assigned at the end of setCalender. Calling showSmartPopupWindow or dismiss before then
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var smartPopupWindow: SmartPopupWindow

    @RequiresApi(Build.VERSION_CODES.O)
    override fun initDataAndView() {
        // Must come first, because the listeners added in initTabAndViewPager call
        // showSmartPopupWindow.
        setCalender()
        var title = intent.getStringExtra("title")
        // Falls back to the default title when the extra is absent or empty.
        if(title.isNullOrEmpty()){
            title = "演出日历"
        }
        RPToolbar.newBuilder(findViewById(R.id.mToolbar))
            .setBackImgClickListener {
                onBackPressed()
            }.setBackIconIsShow(true)
            .setToolBarTitle(title)
        initTabAndViewPager()
    }

    private fun setCalender() {
        calendarView = layoutInflater.inflate(R.layout.view_calendar, null)
        val materialCalendarView = calendarView.findViewById<MaterialCalendarView>(R.id.calendar)
        val titleFormatter = NewFormatter()
        titleFormatter.format(CalendarDay.today())
        materialCalendarView.setTitleFormatter(titleFormatter)
        // Days before today cannot be selected, so the view model only ever receives today or
        // later.
        materialCalendarView.state().edit().setMinimumDate(CalendarDay.today()).commit()
        // This single span instance is shared with the today decorator below, so later
        // setKeepWhite calls change how today's cell is drawn.
        val todaySpan = TodaySpan(this)
        materialCalendarView.setSelectedDate(CalendarDay.today())
        materialCalendarView.setLeftArrow(R.drawable.calendar_left_selector)
        materialCalendarView.setRightArrow(R.drawable.calendar_right_selector)
        // Matches only today, comparing year, month and day field by field.
        materialCalendarView.addDecorators(object : DayViewDecorator {
            override fun shouldDecorate(day: CalendarDay): Boolean {
                return CalendarDay.today().year == day.year && CalendarDay.today().month == day.month && CalendarDay.today().day == day.day
            }

            override fun decorate(view: DayViewFacade) {
                view.addSpan(todaySpan)

            }
        })
        // Returns true for every day, so all cells get the same selection drawable.
        materialCalendarView.addDecorators(object : DayViewDecorator {
            override fun shouldDecorate(day: CalendarDay): Boolean {
                return true
            }

            override fun decorate(view: DayViewFacade) {
                view.setSelectionDrawable(resources.getDrawable(R.drawable.calender_selector))
            }

        })
        materialCalendarView.setOnDateChangedListener(object : OnDateSelectedListener {
            override fun onDateSelected(
                widget: MaterialCalendarView,
                date: CalendarDay,
                selected: Boolean
            ) {
                this@CalendarActivity.currentDate = date

                // Index 3 is the date tab. Its text becomes month and day, for example month 3 and
                // day 5 give "3月5日".
                val titleTab = findViewById<XTabLayout>(R.id.titleIndicator).getTabAt(3)
                titleTab?.text = "${currentDate?.month}月${currentDate?.day}日"

                // Pads one-digit values with a leading zero, so 3 becomes "03" while 12 stays
                // "12".
                val month = if (date.month.toString().length == 1) {
                    "0${date.month}"
                } else {
                    "${date.month}"
                }
                val day = if (date.day.toString().length == 1) {
                    "0${date.day}"
                } else {
                    "${date.day}"
                }
                // For month 3 and day 5 this yields "<year>-03-05".
                val selectShowData = "${date.year}-${month}-${day}"

                //切换日期就刷数据
                mViewModel.selectDate(selectShowData)

                //刷新下小圆点的颜色
                if (CalendarDay.today().year == date.year && CalendarDay.today().month == date.month && CalendarDay.today().day == date.day) {
                    // The span is told to keep white only when the selected date is today itself.
                    todaySpan.setKeepWhite(true)
                } else {
                    todaySpan.setKeepWhite(false)
                }
                // Closes the popup after every pick. Closing it also fires the dismiss listener,
                // which resets the arrow icon.
                smartPopupWindow.dismiss()
            }
        })
        // Tapping the mask area closes the calendar without changing the date.
        calendarView.findViewById<View>(R.id.rl_mask).click {
            smartPopupWindow.dismiss()
        }
        // The popup is full width and only as tall as its content.
        smartPopupWindow = SmartPopupWindow.Builder.build(this, calendarView)
            .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            .createPopupWindow()
        // Runs on every dismissal, whether by date pick or mask tap, and restores the closed-state
        // icon.
        smartPopupWindow.setOnDismissListener{
            findViewById<ImageView>(R.id.selectDate).setImageResource(R.mipmap.icon_black)
        }
    }

    private fun initTabAndViewPager() {
        val mTitleDataList = listOf("全部", "一周内", "一个月内", "选择日期")
        //TabLayout添加tab选项
        for (i in mTitleDataList.indices) {
            val tab = findViewById<XTabLayout>(R.id.titleIndicator).newTab()
            tab.text = mTitleDataList[i]
            findViewById<XTabLayout>(R.id.titleIndicator).addTab(tab)
        }
        // The arguments null, "week" and "month" line up with the first three titles. The date tab
        // gets its own fragment type.
        fragmentList.add(CalendarFragment(null))
        fragmentList.add(CalendarFragment("week"))
        fragmentList.add(CalendarFragment("month"))
        fragmentList.add(SelectCalendarFragment(null))
        findViewById<XTabLayout>(R.id.titleIndicator).addOnTabSelectedListener(object :
            XTabLayout.OnTabSelectedListener {
            // Reselecting the date tab reopens the popup, so a new date can be chosen without
            // leaving the tab.
            override fun onTabReselected(tab: XTabLayout.Tab) {
                if(tab.position == 3){
                    findViewById<ImageView>(R.id.selectDate).setImageResource(R.mipmap.icon_black_t)
                    showSmartPopupWindow()
                }
            }

            override fun onTabSelected(tab: XTabLayout.Tab) {
                //刷新下参数，按照当前位置
                findViewById<SViewPager>(R.id.contentViewPager).setCurrentItem(tab.position)
                // The popup opens whenever the date tab becomes selected, including when the tab
                // is selected by swiping the pager.
                if (tab.position == 3) {
                    findViewById<ImageView>(R.id.selectDate).setImageResource(R.mipmap.icon_black_t)
                    showSmartPopupWindow()
                } else {
                    findViewById<ImageView>(R.id.selectDate).setImageResource(R.mipmap.icon_gray)
                }
            }

            override fun onTabUnselected(tab: XTabLayout.Tab) {

            }
        })
        //设置pager的缓存
        findViewById<SViewPager>(R.id.contentViewPager).let {
            // With four pages, a limit of 4 keeps every other page alive, so switching tabs does
            // not recreate fragments.
            it.offscreenPageLimit = 4
        }

        findViewById<SViewPager>(R.id.contentViewPager).let {
            val adapter =
                IndicatorViewAdapter(supportFragmentManager, fragmentList)
            it.adapter = adapter
        }

        findViewById<SViewPager>(R.id.contentViewPager).let {
            // Enables swiping between pages in addition to tapping tabs.
            it.setCanScroll(true)
        }

        findViewById<SViewPager>(R.id.contentViewPager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // Syncs the tab to a swiped page. select() triggers onTabSelected, which sets the same
            // page again and opens the popup when position is 3.
            override fun onPageSelected(position: Int) {
                currentIndex = position
                findViewById<XTabLayout>(R.id.titleIndicator).let {
                    it.getTabAt(position)?.select()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    private fun showSmartPopupWindow(){
        // Anchors the popup to the view with id line, passing 2 and 0 through to SmartPopupWindow.
        smartPopupWindow.showAtAnchorView(findViewById<View>(R.id.line),2,0)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_calendar
    }

    override fun getMViewModelVariableId(): Int {
        return -1
    }
}
