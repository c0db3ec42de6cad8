package com.solvomex.bayareamsg.ui.find.gym.details.football

import android.annotation.SuppressLint

import androidx.core.os.bundleOf
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cwh.mvvm_base.base.Status
import com.cwh.mvvm_base.base.view.BaseLazyFragment
import com.cwh.mvvm_base.utils.ToastUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.GYMDate
import com.solvomex.bayareamsg.model.GYMPerformance
import com.solvomex.bayareamsg.model.GymSeat
import com.solvomex.bayareamsg.model.event.seat.AddSeatEvent
import com.solvomex.bayareamsg.model.event.seat.CheckDateEvent
import com.solvomex.bayareamsg.model.event.seat.ClearSeatEvent
import com.solvomex.bayareamsg.model.event.seat.ReAddSeatEvent
import com.solvomex.bayareamsg.model.event.seat.RemoveSeatEvent
import com.solvomex.bayareamsg.ui.find.gym.session.SelectGymDateAdapter
import com.solvomex.bayareamsg.ui.find.gym.session.TableDateAdapter
import com.solvomex.bayareamsg.ui.find.gym.session.TableTimeAdapter
import com.solvomex.bayareamsg.ui.find.gym.session.TableTitleAdapter
import com.cwh.mvvm_base.base.widget.statelayout.StateLayout

import org.greenrobot.eventbus.EventBus

/**
 * One page of FootballSelectGymActivity, for one ticket type: the venue's dates as a strip, then
 * the time × court table of the chosen date. The page talks to its activity only through EventBus:
 * CheckDateEvent when a date is chosen (and again whenever the page comes into view), ClearSeatEvent
 * when the date changes, and per cell AddSeatEvent / RemoveSeatEvent, or ReAddSeatEvent when a
 * single-choice pick (paytype 1) replaces the selection.
 *
 * Each page has its own FootballSessionViewModel, so the pages' requests do not mix.
 */
class FootballSelectGymFragment() : BaseLazyFragment<FootballSessionViewModel, ViewDataBinding>() {
    constructor(extid: String?, projectid: String?, date: String?, paytype: Int) : this() {
        arguments = bundleOf("extid" to extid, "projectid" to projectid, "date" to date, "paytype" to paytype)
    }
    private val extid get() = requireArguments().getString("extid")
    private val projectid get() = requireArguments().getString("projectid")
    private val date get() = requireArguments().getString("date")
    private val paytype get() = requireArguments().getInt("paytype")

    override val mViewModel: FootballSessionViewModel by viewModels()

    private var dateAdapter: SelectGymDateAdapter? = null
    private var tableAdapter: TableDateAdapter? = null
    private var titleAdapter: TableTitleAdapter? = null
    private var timeAdapter: TableTimeAdapter? = null

    /** The date whose table is shown. */
    private var currentDate: GYMDate? = null

    private lateinit var dateRecyclerView: RecyclerView
    private lateinit var titleRecyclerView: RecyclerView
    private lateinit var timeRecyclerView: RecyclerView
    private lateinit var tableRecyclerView: RecyclerView
    private lateinit var tableStateLayout: StateLayout

    override fun getLayoutId(): Int = R.layout.fragment_football_select_gym

    override fun getMViewModelVariableId(): Int = -1

    override fun initDataAndView() {
        dateRecyclerView = mView.findViewById(R.id.dateRecyclerView)
        titleRecyclerView = mView.findViewById(R.id.titleRecyclerView)
        timeRecyclerView = mView.findViewById(R.id.timeRecyclerView)
        tableRecyclerView = mView.findViewById(R.id.tableRecyclerView)
        tableStateLayout = mView.findViewById(R.id.tableStateLayout)

        dateRecyclerView.layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)
        titleRecyclerView.layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)
        timeRecyclerView.layoutManager = LinearLayoutManager(mActivity)

        tableStateLayout.setOnErrorClick { loadDates() }
        loadDates()
    }

    private fun loadDates() {
        if (extid.isNullOrEmpty()) {
            tableStateLayout.emplyMessage("暂无场次", R.mipmap.icon_empty_search)
            return
        }
        mViewModel.getVenueDateList(extid)
    }

    override fun initViewObserver() {
        mViewModel.mVenueDateList.observe(viewLifecycleOwner, Observer {
            when (it.status) {
                Status.SUCCESS -> showDates(it.data?.toMutableList() ?: mutableListOf())
                Status.FAIL -> {
                    ToastUtils.showToast(mActivity, it.message ?: "")
                    tableStateLayout.showErrorView()
                }
                Status.ERROR -> tableStateLayout.showErrorView()
                else -> {
                }
            }
        })
        mViewModel.mGYMPerformance.observe(viewLifecycleOwner, Observer {
            when (it.status) {
                Status.SUCCESS -> it.data?.let { data -> showTable(data) }
                Status.FAIL -> {
                    ToastUtils.showToast(mActivity, it.message ?: "")
                    tableStateLayout.showErrorView()
                }
                Status.ERROR -> tableStateLayout.showErrorView()
                else -> {
                }
            }
        })
    }

    /**
     * The date handed over by the detail screen is chosen first; if the venue no longer offers it,
     * the first date is.
     */
    private fun showDates(dates: MutableList<GYMDate>) {
        if (dates.isEmpty()) {
            tableStateLayout.emplyMessage("暂无场次", R.mipmap.icon_empty_search)
            return
        }
        var index = dates.indexOfFirst { it.date == date }
        if (index < 0) index = 0
        for (i in dates.indices) {
            dates[i].isCheck = i == index
        }
        dateAdapter = SelectGymDateAdapter(mActivity, dates)
        dateAdapter!!.onItemClick = { position ->
            dateAdapter!!.notifyDataSetChanged()
            val chosen = dateAdapter!!.getMData()[position]
            if (chosen.date != currentDate?.date) {
                // The seats picked on the old date's table are gone with it.
                EventBus.getDefault().post(ClearSeatEvent())
                chooseDate(chosen)
            }
        }
        dateRecyclerView.adapter = dateAdapter
        dateRecyclerView.scrollToPosition(index)
        chooseDate(dates[index])
    }

    private fun chooseDate(gymDate: GYMDate) {
        currentDate = gymDate
        EventBus.getDefault().post(CheckDateEvent(gymDate))
        if (projectid.isNullOrEmpty()) {
            tableStateLayout.emplyMessage("暂无场次", R.mipmap.icon_empty_search)
            return
        }
        mViewModel.getGYMPerformance(projectid, gymDate.date, paytype)
    }

    /**
     * data.list is already the full time × court grid (the view model's orderByData), row by row,
     * so a grid with one column per court lines up under the court names.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun showTable(data: GYMPerformance) {
        if (data.placelist.isEmpty() || data.timelist.isEmpty()) {
            tableStateLayout.emplyMessage("暂无场次", R.mipmap.icon_empty_search)
            return
        }
        tableStateLayout.showContentView()
        val columns = data.placelist.size
        val width = resources.getDimensionPixelSize(R.dimen.table_cell_width) * columns
        titleRecyclerView.layoutParams = titleRecyclerView.layoutParams.apply { this.width = width }
        tableRecyclerView.layoutParams = tableRecyclerView.layoutParams.apply { this.width = width }

        titleAdapter = TableTitleAdapter(mActivity, data.placelist)
        titleRecyclerView.adapter = titleAdapter
        timeAdapter = TableTimeAdapter(mActivity, data.timelist)
        timeRecyclerView.adapter = timeAdapter

        tableRecyclerView.layoutManager = GridLayoutManager(mActivity, columns)
        tableAdapter = TableDateAdapter(mActivity, data.list, paytype)
        tableAdapter!!.onItemClick = { position ->
            val seat = tableAdapter!!.getMData()[position]
            when {
                seat.isCheck && paytype == 1 -> EventBus.getDefault().post(ReAddSeatEvent(seat))
                seat.isCheck -> EventBus.getDefault().post(AddSeatEvent(seat))
                else -> EventBus.getDefault().post(RemoveSeatEvent(seat))
            }
            tableAdapter!!.notifyDataSetChanged()
        }
        tableRecyclerView.adapter = tableAdapter
    }

    /**
     * The activity empties its selection whenever it comes back to the front or the tab changes,
     * so this page drops its checks too, and tells the activity which date it shows.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onFragmentVisibleToUser() {
        tableAdapter?.let { adapter ->
            var changed = false
            for (seat: GymSeat in adapter.getMData()) {
                if (seat.isCheck) {
                    seat.isCheck = false
                    changed = true
                }
            }
            if (changed) adapter.notifyDataSetChanged()
        }
        currentDate?.let { EventBus.getDefault().post(CheckDateEvent(it)) }
    }
}
