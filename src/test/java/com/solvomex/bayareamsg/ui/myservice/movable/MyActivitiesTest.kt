/*
 * Checks the user's activity and course lists against the test backend. It signs up for one
 * activity and one course through MyServices. It then cancels the activity from its row and
 * confirms with the server that none remain. Finally it opens the course screen and waits for the
 * course title.
 */
package com.solvomex.bayareamsg.ui.myservice.movable

import androidx.recyclerview.widget.RecyclerView
import com.solvomex.bayareamsg.R
import com.solvomex.bayareamsg.TestBackend
import com.solvomex.bayareamsg.screenTexts
import com.solvomex.bayareamsg.ui.myservice.MyServices
import com.solvomex.bayareamsg.ui.myservice.course.CourseActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MyActivitiesTest {

    /** My activities and courses: a signed-up activity is cancelled from its row; a signed-up course is listed. */
    @Test
    fun signedUpActivityIsCancelledAndCourseListed() {
        MyServices.login()
        // The activity a1 and the course c2 are joined before either screen is built, so each
        // one's first load lists them.
        MyServices.join(1, "a1")
        MyServices.join(2, "c2")
        val screen = Robolectric.buildActivity(MovableActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.mRecyclerView)
        TestBackend.idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
        list.measure(0, 0); list.layout(0, 0, 1080, 40000)
        assertTrue(screenTexts(list).contains("海滨步道清洁行动"))
        // The cancel button sits inside row 0, which is the single joined activity.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.mBtnCancelSignUp).performClick()
        MyServices.confirmDialog()
        // Success is judged by the server's list becoming empty or null, not by the row
        // disappearing.
        TestBackend.idleUntil { MyServices.api.getMovableList(1, 20).blockingFirst().data.list.isNullOrEmpty() }
        assertTrue(MyServices.api.getMovableList(1, 20).blockingFirst().data.list.isNullOrEmpty())

        // A fresh CourseActivity is built on the same logged-in session, so the earlier join of c2
        // shows up there.
        val courses = Robolectric.buildActivity(CourseActivity::class.java).setup().get()
        val clist = courses.findViewById<RecyclerView>(R.id.mRecyclerView)
        TestBackend.idleUntil { (clist.adapter?.itemCount ?: 0) > 0 }
        clist.measure(0, 0); clist.layout(0, 0, 1080, 40000)
        assertTrue(screenTexts(clist).contains("志愿服务入门课"))
    }
}
