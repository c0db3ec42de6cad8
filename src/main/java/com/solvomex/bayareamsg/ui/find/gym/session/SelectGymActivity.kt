/*
 * Runs a chain of requests in which each answer starts the next. The venue list builds the tabs
 * and picks a starting venue, then the place's dates are fetched once, and the first date together
 * with the chosen venue fetches the table. The state shared across these steps is venue, gymDate
 * and seat. loadTable runs only when both venue and gymDate are set, and any change of venue or
 * date clears seat before the new table is requested. A chosen cell enables the confirm button,
 * whose notes dialog hands the seat's xid to reservationViewModel; that view model's success event
 * opens the result screen.
 */
package com.solvomex.bayareamsg.ui.find.gym.session

import android.annotation.SuppressLint
import android.content.Intent
import android.widget.TextView

import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.androidkun.xtablayout.XTabLayout
import com.cwh.mvvm_base.base.Status
import com.cwh.mvvm_base.base.click
import com.cwh.mvvm_base.base.view.BaseActivity
import com.cwh.mvvm_base.base.widget.LoadingDialog
import com.cwh.mvvm_base.base.widget.statelayout.StateLayout
import com.cwh.mvvm_base.utils.ToastUtils
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.model.GYMDate
import com.solvomex.bayareamsg.model.GYMPerformance
import com.solvomex.bayareamsg.model.GYMProject
import com.solvomex.bayareamsg.model.GymSeat
import com.solvomex.bayareamsg.ui.find.exhibition.ExhibitionDetailsViewModel
import com.solvomex.bayareamsg.widget.RPToolbar

/**
 * Chooses a session across the venues of one place (extra "id": the place's extid; extra
 * "postion": the venue tab to start on). Each venue is a tab; the place's dates form a strip, and
 * the chosen venue and date give the time × court table, one cell of which can be chosen. Confirm
 * shows the venue's booking notes (NeedInfoDialog); agreeing reserves the cell and opens
 * GYMReservationSuccessActivity with the order number.
 */
class SelectGymActivity : BaseActivity<GYMSessionViewModel, ViewDataBinding>() {

    override val mViewModel: GYMSessionViewModel by viewModels()

    /** Makes the reservation, as the exhibition booking does. */
    private val reservationViewModel: ExhibitionDetailsViewModel by viewModels()

    /**
     * The place's extid from the "id" extra, or "" when the extra is missing; it keys both the
     * venue request and the date request.
     */
    private var extid: String = ""
    /**
     * Kept in tab order, so the tab at position i stands for venues[i]. It stays empty until a
     * non-empty venue list arrives, which the retry handler uses to tell that the venue step
     * failed.
     */
    private val venues = mutableListOf<GYMProject>()
    /**
     * The venue whose table is shown; it is compared by xid, so selecting the same venue again
     * does not reload.
     */
    private var venue: GYMProject? = null
    /**
     * The date whose table is shown; it is null until the first non-empty date list, and while it
     * is null loadTable does nothing.
     */
    private var gymDate: GYMDate? = null
    /**
     * The chosen cell, set only through setSeat so the footer text and the button stay in step
     * with it.
     */
    private var seat: GymSeat? = null

    /**
     * Null until a non-empty date list is shown; the retry handler reads null as "dates not loaded
     * yet".
     */
    private var dateAdapter: SelectGymDateAdapter? = null
    /**
     * Replaced by each new table; its click handler reads cells from its own data.
     */
    private var tableAdapter: TableDateAdapter? = null
    /**
     * Created on first use and then reused, so the reservation callback is attached only once.
     */
    private var needInfoDialog: NeedInfoDialog? = null

    private lateinit var venueIndicator: XTabLayout
    private lateinit var dateRecyclerView: RecyclerView
    private lateinit var titleRecyclerView: RecyclerView
    private lateinit var timeRecyclerView: RecyclerView
    private lateinit var tableRecyclerView: RecyclerView
    private lateinit var tableStateLayout: StateLayout
    private lateinit var mChosen: TextView
    private lateinit var mSubmit: TextView

    override fun getLayoutId(): Int = R.layout.activity_gym_session

    override fun getMViewModelVariableId(): Int = -1

    override fun createLoadTipDialog() {
        // This is the dialog that the reservation loading event shows and hides.
        mLoadingDialog = LoadingDialog(this)
    }

    override fun initDataAndView() {
        RPToolbar.newBuilder(findViewById<Toolbar>(R.id.mToolbar))
            .setBackImgClickListener { onBackPressed() }
            .setBackIconIsShow(true)
            .setToolBarTitle("选择场次")

        venueIndicator = findViewById(R.id.venueIndicator)
        dateRecyclerView = findViewById(R.id.dateRecyclerView)
        titleRecyclerView = findViewById(R.id.titleRecyclerView)
        timeRecyclerView = findViewById(R.id.timeRecyclerView)
        tableRecyclerView = findViewById(R.id.tableRecyclerView)
        tableStateLayout = findViewById(R.id.tableStateLayout)
        mChosen = findViewById(R.id.mChosen)
        mSubmit = findViewById(R.id.mSubmit)

        // Dates and court titles scroll sideways and time slots scroll downwards; the table's grid
        // manager is set in showTable, once the column count is known.
        dateRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        titleRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        timeRecyclerView.layoutManager = LinearLayoutManager(this)

        extid = intent.getStringExtra("id") ?: ""
        // Retries the step that failed: the venues, then the dates, then the table.
        tableStateLayout.setOnErrorClick {
            when {
                venues.isEmpty() -> mViewModel.getVenueList(extid)
                // A null dateAdapter also covers an empty date list, so a retry asks for the dates
                // again rather than for a table that loadTable could not request.
                dateAdapter == null -> mViewModel.getVenueDateList(extid)
                else -> loadTable()
            }
        }
        // Starts with the button disabled and dimmed, before any data arrives.
        setSeat(null)

        // With a null id the dialog only shows the venue's notes; before the venue list arrives
        // those notes are empty.
        findViewById<TextView>(R.id.need).click { showNeedInfoDialog(null) }
        mSubmit.click {
            val chosen = seat
            // Guards the click path even though setSeat(null) also disables the button.
            if (chosen == null) {
                ToastUtils.showToast(this, "请选择场次")
                return@click
            }
            showNeedInfoDialog(chosen.xid)
        }

        // First request of the chain; its answer arrives in the mVenueList observer.
        mViewModel.getVenueList(extid)
    }

    override fun initViewObserver() {
        mViewModel.mVenueList.observe(this, Observer {
            when (it.status) {
                // A success with no data is treated as an empty list, which shows the empty
                // message.
                Status.SUCCESS -> showVenues(it.data ?: mutableListOf())
                Status.FAIL, Status.ERROR -> tableStateLayout.showErrorView()
                else -> {
                }
            }
        })
        mViewModel.mVenueDateList.observe(this, Observer {
            when (it.status) {
                Status.SUCCESS -> showDates(it.data ?: mutableListOf())
                Status.FAIL, Status.ERROR -> tableStateLayout.showErrorView()
                else -> {
                }
            }
        })
        mViewModel.mGYMPerformance.observe(this, Observer {
            when (it.status) {
                // A success without data leaves the screen as it was.
                Status.SUCCESS -> it.data?.let { data -> showTable(data) }
                Status.FAIL, Status.ERROR -> tableStateLayout.showErrorView()
                else -> {
                }
            }
        })
        reservationViewModel.mDefUIEvent.mLoadingEvent.observe(this, Observer { show ->
            if (show == true) mLoadingDialog?.show() else mLoadingDialog?.dismiss()
        })
        reservationViewModel.mPostReservation.observe(this, Observer { event ->
            event.getContentIfNotHandled()?.let {
                ToastUtils.showToast(this, "预约成功")
                val intent = Intent(this, GYMReservationSuccessActivity::class.java)
                intent.putExtra("orderno", it.orderno)
                startActivity(intent)
                // Closes this screen, so going back from the success screen does not return to the
                // table.
                finish()
            }
        })
    }

    private fun showVenues(list: MutableList<GYMProject>) {
        if (list.isEmpty()) {
            // venues stays empty here, so a retry from the error view asks for the list again.
            tableStateLayout.emplyMessage("暂无场馆", R.mipmap.icon_empty_search)
            return
        }
        venues.clear()
        venues.addAll(list)
        for (item in venues) {
            val tab = venueIndicator.newTab()
            tab.setText(item.name)
            venueIndicator.addTab(tab)
        }
        // Added after the tabs, so adding them raises no selection through this listener.
        venueIndicator.addOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: XTabLayout.Tab) {
                chooseVenue(tab.position)
            }

            override fun onTabUnselected(tab: XTabLayout.Tab) {
            }

            override fun onTabReselected(tab: XTabLayout.Tab) {
            }
        })
        // Clamped to the tab range: with 3 venues, a "postion" of 5 becomes 2 and -1 becomes 0.
        // The list is non-empty here, so the range is valid.
        val postion = intent.getIntExtra("postion", 0).coerceIn(0, venues.size - 1)
        venueIndicator.getTabAt(postion)?.select()
        // If select() already called chooseVenue through the listener, this call stops at the xid
        // check. Otherwise, as when the tab was already selected, it makes the first choice here.
        chooseVenue(postion)
        // The dates belong to the place, so they are asked for once.
        mViewModel.getVenueDateList(extid)
    }

    private fun chooseVenue(position: Int) {
        val chosen = venues[position]
        // Returns when the same venue comes again, as happens when the listener and the direct
        // call both pick the start tab.
        if (chosen.xid == venue?.xid) return
        venue = chosen
        setSeat(null)
        // Before the dates arrive gymDate is null, so this returns without a request; the first
        // table is asked for from showDates.
        loadTable()
    }

    private fun showDates(dates: MutableList<GYMDate>) {
        if (dates.isEmpty()) {
            tableStateLayout.emplyMessage("暂无场次", R.mipmap.icon_empty_search)
            return
        }
        // Marks only the first date as checked, matching the gymDate set below.
        for (i in dates.indices) {
            dates[i].isCheck = i == 0
        }
        dateAdapter = SelectGymDateAdapter(this, dates)
        // notifyDataSetChanged runs before the comparison, so the strip redraws even when the same
        // date is tapped again. Only a different date clears the seat and fetches a new table.
        dateAdapter!!.onItemClick = { position ->
            dateAdapter!!.notifyDataSetChanged()
            val chosen = dateAdapter!!.getMData()[position]
            if (chosen.date != gymDate?.date) {
                gymDate = chosen
                setSeat(null)
                loadTable()
            }
        }
        dateRecyclerView.adapter = dateAdapter
        gymDate = dates[0]
        // venue is already set by showVenues, so this is the call that requests the first table.
        loadTable()
    }

    private fun loadTable() {
        // Both values must be set, because the request needs the venue's xid and the date string.
        val project = venue ?: return
        val date = gymDate ?: return
        mViewModel.getGYMPerformance(project.xid, date.date)
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun showTable(data: GYMPerformance) {
        // Without courts or time slots there is no grid to draw, so the empty message shows
        // instead.
        if (data.placelist.isEmpty() || data.timelist.isEmpty()) {
            tableStateLayout.emplyMessage("暂无场次", R.mipmap.icon_empty_search)
            return
        }
        tableStateLayout.showContentView()
        val columns = data.placelist.size
        // The title row and the grid get the same width, the cell width times the court count: 4
        // courts at 80px each give 320px, so each title sits above its column.
        val width = resources.getDimensionPixelSize(R.dimen.table_cell_width) * columns
        titleRecyclerView.layoutParams = titleRecyclerView.layoutParams.apply { this.width = width }
        tableRecyclerView.layoutParams = tableRecyclerView.layoutParams.apply { this.width = width }
        titleRecyclerView.adapter = TableTitleAdapter(this, data.placelist)
        timeRecyclerView.adapter = TableTimeAdapter(this, data.timelist)

        // One column per court. With the row-major list from toGrid, position p is time row p /
        // columns and court p % columns, so with 3 courts position 7 is row 2, court 1, counting
        // from 0.
        tableRecyclerView.layoutManager = GridLayoutManager(this, columns)
        // The default paytype 1 lets one cell be chosen at a time.
        tableAdapter = TableDateAdapter(this, toGrid(data))
        tableAdapter!!.onItemClick = { position ->
            val cell = tableAdapter!!.getMData()[position]
            setSeat(if (cell.isCheck) cell else null)
            tableAdapter!!.notifyDataSetChanged()
        }
        tableRecyclerView.adapter = tableAdapter
    }

    /**
     * Lays the server's cells out as a full grid, one row per time slot and one column per court;
     * cells the server did not send stay disabled.
     */
    private fun toGrid(data: GYMPerformance): MutableList<GymSeat> {
        // Row-major, with times outer and courts inner, matching the grid's column count in
        // showTable.
        val grid = mutableListOf<GymSeat>()
        for (time in data.timelist) {
            for (place in data.placelist) {
                // Joins the slot's two ends with a dash: starttime "09:00" and endtime "10:00"
                // give "09:00-10:00".
                val timeName = "${time.starttime}-${time.endtime}"
                // Scans the whole list for every cell; if several entries share a time and a
                // court, the last one is used.
                val found = data.list.lastOrNull { it.timeid == time.xid && it.placeid == place.xid }
                if (found != null) {
                    found.timeName = timeName
                    found.placeName = place.name
                    found.isEn = true
                    // Cells the server sent are changed in place: each is enabled and unchecked,
                    // so a newly drawn table starts with nothing chosen.
                    found.isCheck = false
                    grid.add(found)
                } else {
                    // Only ids and names are set; every other field keeps the GymSeat
                    // constructor's default.
                    grid.add(GymSeat(placeid = place.xid, timeid = time.xid, timeName = timeName, placeName = place.name))
                }
            }
        }
        return grid
    }

    private fun setSeat(chosen: GymSeat?) {
        seat = chosen
        if (chosen == null) {
            mChosen.text = ""
            mSubmit.isEnabled = false
            mSubmit.alpha = 0.7f
            mSubmit.text = "请选择场次"
        } else {
            // Reads as date, time slot and court, for example "<date> 09:00-10:00 <court>"; an
            // unset gymDate leaves the date part empty.
            mChosen.text = "${gymDate?.date ?: ""} ${chosen.timeName} ${chosen.placeName}"
            mSubmit.isEnabled = true
            mSubmit.alpha = 1.0f
            mSubmit.text = "确认预约"
        }
    }

    /**
     * With a seat id, agreeing to the notes reserves that seat; without one the dialog only shows
     * the notes.
     */
    private fun showNeedInfoDialog(seatId: String?) {
        // Read at each show, so the notes follow the venue chosen at that moment.
        val attention = venue?.attention ?: ""
        if (needInfoDialog == null) {
            needInfoDialog = NeedInfoDialog(attention)
            // Set only when the dialog is first made; the id it receives is the one assigned below
            // before each show.
            needInfoDialog!!.onUpdateClick = { id -> reservationViewModel.postReservation(id) }
        }
        needInfoDialog!!.attention = attention
        // Replaced on every show, so opening the notes alone after a confirm does not keep the
        // earlier seat.
        needInfoDialog!!.id = seatId
        needInfoDialog!!.isCanCancel = true
        needInfoDialog!!.show(supportFragmentManager, needInfoDialog!!.javaClass.simpleName)
    }
}
