/*
 * Turns tapped model objects from the find, home and venue screens into Android navigation: each
 * function builds an explicit Intent for one screen, copies ids or whole Parcelable objects into
 * extras, and starts it from the given Context. Banners and content items are routed by a numeric
 * type, type-3 banner links further by path prefix, and shows by project type. Extra key strings
 * must match what each target Activity reads. Lists are copied into an ArrayList first because
 * that is the only form putParcelableArrayListExtra takes. No state is kept between calls.
 */
package com.solvomex.bayareamsg.utils

import android.content.Context
import android.content.Intent
import com.solvomex.bayareamsg.bean.PostOrderInfo
import com.solvomex.bayareamsg.bean.Ticket
import com.solvomex.bayareamsg.model.Content
import com.solvomex.bayareamsg.model.Coupon
import com.solvomex.bayareamsg.model.FindBanner
import com.solvomex.bayareamsg.model.GYM
import com.solvomex.bayareamsg.model.GYMCategory
import com.solvomex.bayareamsg.model.GYMDate
import com.solvomex.bayareamsg.model.GYMProject
import com.solvomex.bayareamsg.model.GYMType
import com.solvomex.bayareamsg.model.GymSeat
import com.solvomex.bayareamsg.model.Performance
import com.solvomex.bayareamsg.model.Seat
import com.solvomex.bayareamsg.model.Show
import com.solvomex.bayareamsg.model.ThemeActivities
import com.solvomex.bayareamsg.model.TicketType
import com.solvomex.bayareamsg.model.UserCoupon
import com.solvomex.bayareamsg.ui.find.calendar.CalendarActivity
import com.solvomex.bayareamsg.ui.find.coupon.CouponDetailActivity
import com.solvomex.bayareamsg.ui.find.discount.DiscountActivity
import com.solvomex.bayareamsg.ui.find.exhibition.ExhibitionDetailsActivity
import com.solvomex.bayareamsg.ui.find.gym.GYMActivity
import com.solvomex.bayareamsg.ui.find.gym.category.SearchGYMActivity
import com.solvomex.bayareamsg.ui.find.gym.details.football.FootBallSubmitActivity
import com.solvomex.bayareamsg.ui.find.gym.details.football.FootballDetailsActivity
import com.solvomex.bayareamsg.ui.find.gym.details.football.FootballSelectGymActivity
import com.solvomex.bayareamsg.ui.find.gym.session.SelectGymActivity
import com.solvomex.bayareamsg.ui.find.search.SearchShowActivity
import com.solvomex.bayareamsg.ui.find.show.ShowDetailsActivity
import com.solvomex.bayareamsg.ui.find.show.SubmitActivity
import com.solvomex.bayareamsg.ui.find.subject.SubjectListActivity
import com.solvomex.bayareamsg.ui.home.ContentActivity
import com.solvomex.bayareamsg.ui.home.SpecialActivity
import com.solvomex.bayareamsg.ui.home.VideoDetailActivity
import com.solvomex.bayareamsg.ui.myservice.gym.GYMCouponDetailActivity
import com.solvomex.bayareamsg.ui.webview.WebViewActivity

/**
 * Holds no fields, so calls are independent of each other and of call order.
 */
object HandlerContentType {
    /**
     * 按类型跳转
     */
    fun startActivity(context: Context, data: FindBanner) {
        // Types other than 1 to 3 do nothing, including 0, which has an empty branch.
        when (data.type) {
            0 -> {
            }
            //webview
            1 -> {
                val url = data.link
                WebViewActivity.startWebActivity(url, context)
            }
            //小程序
            2 -> {
                WXUtils.openSmallApp(context, data.link, "")
            }
            //站内页面，按链接前缀跳转
            3 -> {
                // Prefixes are tested in this order and the first match wins; a link matching none
                // opens nothing. Ids below are the link with the prefix text removed, passed as
                // strings.
                if (data.link.startsWith("/project/rushbuy")) {
                    val intent = Intent(context, DiscountActivity::class.java)
                    // Example: "/project/rushbuy?topictype=5" gives par "5".
                    val par = data.link.replace("/project/rushbuy?topictype=", "")
                    intent.putExtra("title", data.title)
                    intent.putExtra("par", par)
                    context.startActivity(intent)
                } else if (data.link.startsWith("/exhibition/sport")) {
                    val intent = Intent(context, GYMActivity::class.java)
                    intent.putExtra("title", data.title)
                    context.startActivity(intent)
                } else if (data.link.startsWith("/project/calendar")) {
                    val intent = Intent(context, CalendarActivity::class.java)
                    intent.putExtra("title", data.title)
                    context.startActivity(intent)
                } else if (data.link.startsWith("/project/list?topictype=")) {
                    // Fallback used when no query segment yields a value.
                    var par = "10"
                    val strs =
                        data.link.replace("/project/list?topictype=", "").split("&")
                    // Takes the first segment that is non-empty after stripping "topictype=":
                    // "/project/list?topictype=&topictype=7" splits into "" and "topictype=7", so
                    // par becomes "7", while "/project/list?topictype=3&x=1" gives "3".
                    for (i in strs) {
                        if (i.replace("topictype=", "").isNotEmpty()) {
                            par = i.replace("topictype=", "")
                            break
                        }
                    }
                    val intent = Intent(context, SearchShowActivity::class.java)
                    intent.putExtra("title", data.title)
                    intent.putExtra("topictype", par)
                    context.startActivity(intent)
                } else if (data.link.startsWith("/project/topic?topicid=")) {
                    val intent = Intent(context, SubjectListActivity::class.java)
                    // This screen reads its title under "name", unlike the banner screens above,
                    // which use "title".
                    intent.putExtra("name", data.title)
                    intent.putExtra("id", data.link.replace("/project/topic?topicid=", ""))
                    context.startActivity(intent)
                } else if (data.link.startsWith("/project/subscribe?id=")) {
                    val intent = Intent(context, ExhibitionDetailsActivity::class.java)
                    intent.putExtra("id", data.link.replace("/project/subscribe?id=", ""))
                    context.startActivity(intent)
                } else if (data.link.startsWith("/project/info?id=")) {
                    val intent = Intent(context, ShowDetailsActivity::class.java)
                    intent.putExtra("id", data.link.replace("/project/info?id=", ""))
                    context.startActivity(intent)
                } else if (data.link.startsWith("/news/topic?id=")) {
                    val intent = Intent(context, SpecialActivity::class.java)
                    // News screens take their id under "zxid" rather than "id".
                    intent.putExtra("zxid", data.link.replace("/news/topic?id=", ""))
                    context.startActivity(intent)
                } else if (data.link.startsWith("/news/video?id=")) {
                    val intent = Intent(context, VideoDetailActivity::class.java)
                    intent.putExtra("zxid", data.link.replace("/news/video?id=", ""))
                    context.startActivity(intent)
                } else if (data.link.startsWith("/news/info?id=")) {
                    val intent = Intent(context, ContentActivity::class.java)
                    intent.putExtra("zxid", data.link.replace("/news/info?id=", ""))
                    context.startActivity(intent)
                }

            }
        }
    }


    /**
     * Routes a content item by type: 0 and 2 open the article screen, 1 the video screen, 3 the
     * special-topic screen and 10 the web view; any other type does nothing. isShowComment is
     * forwarded only for videos.
     */
    fun startActivity(context: Context, data: Content, isShowComment: Boolean = false) {
        when (data.type) {
            0 -> {
                val intent = Intent(context, ContentActivity::class.java)
                intent.putExtra("zxid", data.id)
                context.startActivity(intent)
            }
            1 -> {
                val intent = Intent(context, VideoDetailActivity::class.java)
                intent.putExtra("zxid", data.id)
                intent.putExtra("mediapk", data.mediapk)
                intent.putExtra("isShowComment", isShowComment)
                context.startActivity(intent)
                // When already on a video page, that page is finished after the new one starts, so
                // going back skips it instead of stacking video pages.
                if (context is VideoDetailActivity) {
                    context.finish()
                }

            }
            2 -> {
                val intent = Intent(context, ContentActivity::class.java)
                intent.putExtra("zxid", data.id)
                context.startActivity(intent)

            }
            3 -> {
                val intent = Intent(context, SpecialActivity::class.java)
                intent.putExtra("zxid", data.id)
                context.startActivity(intent)
                if (context is VideoDetailActivity) {
                    context.finish()
                }
            }

            10 -> {
                val url = data.link
                WebViewActivity.startWebActivity(url, context)
            }
        }

    }

    //演出详情
    fun startActivity(context: Context, data: Show) {
        // Only projecttype 2 opens the exhibition screen; every other value opens show details.
        // Both are keyed by xid.
        if (data.projecttype != 2) {
            val intent = Intent(context, ShowDetailsActivity::class.java)
            intent.putExtra("id", data.xid)
            context.startActivity(intent)
        } else {
            val intent = Intent(context, ExhibitionDetailsActivity::class.java)
            intent.putExtra("id", data.xid)
            context.startActivity(intent)
        }

    }

    //活动
    fun startActivity(context: Context, data: ThemeActivities) {
        val intent = Intent(context, SubjectListActivity::class.java)
        // A null or empty list still yields an empty ArrayList, so the receiver gets a list under
        // "list" in every case.
        val list: ArrayList<Show> = arrayListOf()
        data.list?.let {
            if (it.isNotEmpty()) {
                list.addAll(it)
            }
        }
        intent.putParcelableArrayListExtra("list", list)
        intent.putExtra("name", data.name)
        intent.putExtra("id", data.xid)
        intent.putExtra("bannerpic", data.playbillpic)
        context.startActivity(intent)
    }

    //演出下单
    fun startActivity(
        context: Context,
        show: Show,
        performance: Performance,
        ticketType: TicketType,
        seats: ArrayList<Seat>?,
        totalprice: Double, quantity: Int = 1
    ) {
        // Seated shows need seats to be non-null, since the !! throws otherwise, and build one
        // Ticket per seat, all with the same ticket type; three seats give three Tickets. Any
        // other isseat value sends a single Ticket carrying quantity as buynum and no seat.
        if (show.isseat == 1) {
            val intent = Intent(context, SubmitActivity::class.java)
            val list =
                ArrayList<Ticket>().apply {
                    seats!!.forEach {
                        add(Ticket(seatid = it.seatid, ticketid = ticketType.xid))
                    }
                }
            // The order is stamped with the current time in milliseconds. totalprice is passed
            // through as given, not recomputed from the tickets.
            intent.putExtra(
                "orderInfo",
                PostOrderInfo(System.currentTimeMillis(), show.xid, performance.xid, list, totalprice)
            )
            intent.putExtra("data", show)
            // Only this branch sends a "seats" extra.
            intent.putExtra("seats", seats)
            intent.putExtra("performance", performance)
            intent.putExtra("ticket", ticketType)
            intent.putExtra("quantity", quantity)
            context.startActivity(intent)
        } else {
            val intent = Intent(context, SubmitActivity::class.java)
            val list =
                ArrayList<Ticket>().apply {
                    add(
                        Ticket(
                            buynum = quantity,
                            seatid = null,
                            ticketid = ticketType.xid
                        )
                    )
                }
            intent.putExtra(
                "orderInfo",
                PostOrderInfo(System.currentTimeMillis(), show.xid, performance.xid, list, totalprice)
            )
            intent.putExtra("data", show)
            intent.putExtra("ticket", ticketType)
            intent.putExtra("performance", performance)
            intent.putExtra("quantity", quantity)
            context.startActivity(intent)
        }


    }

    //分类
    fun startSearchGYMActivity(context: Context, data: GYMCategory) {
        val intent = Intent(context, SearchGYMActivity::class.java)
        intent.putExtra("tagname", data.name)
        // Category name and attrs go under tag keys for the search screen.
        intent.putExtra("tagattr", data.attrs)
        context.startActivity(intent)
    }

    //单个场馆详情
    fun startActivity(context: Context, data: GYM) {
        // Every venue opens the football details screen, keyed by xid and name.
        val intent = Intent(context, FootballDetailsActivity::class.java)
        intent.putExtra("id", data.xid)
        intent.putExtra("name", data.name)
        context.startActivity(intent)
    }

    fun startActivity(context: Context, data: Coupon) {
        val intent = Intent(context, CouponDetailActivity::class.java)
        // Sends the whole coupon plus its xid, while the UserCoupon overload below sends only the
        // id.
        intent.putExtra("data", data)
        intent.putExtra("id", data.xid)
        context.startActivity(intent)
    }

    fun startActivity(context: Context, data: UserCoupon) {
        val intent = Intent(context, GYMCouponDetailActivity::class.java)
        intent.putExtra("id", data.xid)
        context.startActivity(intent)
    }


    //多个场馆选择场次
    fun startActivity(context: Context, data: GYMProject, postion: Int = 0) {
        val intent = Intent(context, SelectGymActivity::class.java)
        // The project's extid, not its xid, goes under "id"; the "postion" key spelling must match
        // what the receiver reads.
        intent.putExtra("id", data.extid)
        intent.putExtra("postion", postion)
        context.startActivity(intent)
    }

    //多个场馆选择场次
    fun startFootballSelectActivity(
        context: Context,
        gym: GYM,
        project: GYMProject,
        gymdate: GYMDate,
        bean: List<GYMType>,
        postion: Int = 0
    ) {
        val intent = Intent(context, FootballSelectGymActivity::class.java)
        intent.putExtra("postion", postion)
        // gym.xid is sent under "extid", and project fields are sent both inside the project
        // object and as separate extras.
        intent.putExtra("extid", gym.xid)
        intent.putExtra("gym", gym)
        intent.putExtra("project", project)
        intent.putExtra("attention", project.attention)
        intent.putExtra("projectid", project.xid)
        intent.putExtra("date", gymdate.date)
        // An empty input still yields an empty list under "list".
        val list: ArrayList<GYMType> = arrayListOf()
        if (bean.isNotEmpty()) {
            list.addAll(bean)
        }
        intent.putParcelableArrayListExtra("list", list)
        context.startActivity(intent)
    }

    fun startFootballConfirmActivity(
        context: Context,
        content: GYM,
        cGYMProject: GYMProject,
        date: GYMDate,
        seats: List<GymSeat>,
        iscopon: Boolean = false
    ) {
        val intent = Intent(context, FootBallSubmitActivity::class.java)
        intent.putExtra("content", content)
        intent.putExtra("gymProject", cGYMProject)
        intent.putExtra("date", date)
        // Same copy as above, so an empty seat list is still sent.
        val list: ArrayList<GymSeat> = arrayListOf()
        if (seats.isNotEmpty()) {
            list.addAll(seats)
        }
        intent.putParcelableArrayListExtra("list", list)
        intent.putExtra("iscopon", iscopon)
        context.startActivity(intent)
    }

    //场馆详情
    fun startGYMActivity(context: Context, data: Show) {
        // Delegates to the Show overload, so the target screen is chosen by projecttype there.
        startActivity(context, data)
    }

}
