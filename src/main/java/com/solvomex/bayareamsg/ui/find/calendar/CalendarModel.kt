/*
 * Holds the LiveData that CalendarFragment observes for its category tabs and its show list.
 * getCategory builds a fixed list of four categories locally and publishes it immediately.
 * getDateList sends apiService.getFindList through the base request helper and maps each callback
 * stage to a Result on mDateList.
 */
package com.solvomex.bayareamsg.ui.find.calendar

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.cwh.mvvm_base.base.Entity
import com.cwh.mvvm_base.base.Result
import com.cwh.mvvm_base.base.viewmodel.RequestCallBack
import com.solvomex.bayareamsg.model.Category
import com.solvomex.bayareamsg.model.Page
import com.solvomex.bayareamsg.model.Show
import com.solvomex.bayareamsg.ui.UserActionViewModel

class CalendarModel(application: Application) : UserActionViewModel(application) {
    val mCategory = MutableLiveData<Result<List<Category>>>()
    val mDateList = MutableLiveData<Result<List<Show>>>()
    val mSelectDate = MutableLiveData<String>()

    companion object {
        const val WEEK = "week"
        const val MONTH = "month"
    }

    fun getCategory() {
        val list: MutableList<Category> = mutableListOf()
        val category = Category("\u5168\u90e8", 0, 0, true)
        val category2 = Category("\u4f11\u95f2\u5c55\u89c8", 0, -1, false, 2)
        val category3 = Category("\u620f\u5267\u6f14\u51fa", 0, -1, false, 1)
        val category4 = Category("\u97f3\u4e50\u8282", 0, -1, false, 3)
        list.add(category)
        list.add(category2)
        list.add(category3)
        list.add(category4)
        mCategory.value = Result.success(list)
    }

    /**
     * extype defaults to -1, and the fragment never passes it.
     */
    fun getDateList(
        current: Int, size: Int,
        extype: Int = -1,
        ptype: Int = -1,
        datetype: String? = null, date: String? = null
    ) {
        request(
            apiService.getFindList(current, size, extype, ptype, datetype, date),
            object : RequestCallBack<Entity<Page<Show>>> {
                override fun onStart() {
                    // setValue is used here and in onSuccess, so these callbacks must run on the
                    // main thread. Fail and error use postValue, so those results are delivered
                    // later on the main thread.
                    mDateList.value = Result.loading()
                }

                override fun onSuccess(t: Entity<Page<Show>>) {
                    // Only the page's list is forwarded; the page wrapper's other fields are
                    // dropped. The fragment therefore detects the end of the data from an empty
                    // list.
                    mDateList.value = Result.success(t.data.list)
                }

                override fun onFail(msg: String, code: Int) {
                    mDateList.postValue(Result.fail(msg, code))
                }

                override fun onError(throwable: Throwable) {
                    mDateList.postValue(Result.error())
                }
            }
        )
    }

    fun selectDate(date: String) {
        // postValue lets this be called from any thread; the observer then receives the date on
        // the main thread.
        mSelectDate.postValue(date)
    }
}
