/*
 * Declares the Retrofit endpoints the app calls on its backend, each returning an RxJava
 * Observable that emits the decoded response. Most responses are wrapped in Entity, and list
 * endpoints add a Page layer around the element type. The two QR code endpoints return raw bytes,
 * and the OSS token endpoint returns its model with no wrapper. Paths are relative, so they
 * resolve against the base URL the Retrofit instance is built with. Many Kotlin default arguments
 * fill in query values, and Retrofit leaves any null query argument out of the URL, so callers
 * usually pass only paging values and ids.
 */
package com.solvomex.bayareamsg.api

import com.cwh.mvvm_base.base.Entity
import com.solvomex.bayareamsg.bean.LoginRequest
import com.solvomex.bayareamsg.bean.NickName
import com.solvomex.bayareamsg.bean.PostOrderInfo
import com.solvomex.bayareamsg.bean.PostReadyOrderInfo
import com.solvomex.bayareamsg.bean.PostReadySessionInfo
import com.solvomex.bayareamsg.bean.PostTicket
import com.solvomex.bayareamsg.bean.UserAction
import com.solvomex.bayareamsg.bean.UserIcon
import com.solvomex.bayareamsg.bean.VerfiedUserReq
import com.solvomex.bayareamsg.model.ActivePostion
import com.solvomex.bayareamsg.model.AliOSSSTS
import com.solvomex.bayareamsg.model.AppVersionInfo
import com.solvomex.bayareamsg.model.Area
import com.solvomex.bayareamsg.model.CancelCollectAction
import com.solvomex.bayareamsg.model.CancelSignUp
import com.solvomex.bayareamsg.model.Category
import com.solvomex.bayareamsg.model.CollectAction
import com.solvomex.bayareamsg.model.Comment
import com.solvomex.bayareamsg.model.Content
import com.solvomex.bayareamsg.model.Coupon
import com.solvomex.bayareamsg.model.Course
import com.solvomex.bayareamsg.model.DepInfo
import com.solvomex.bayareamsg.model.ExhitionReservation
import com.solvomex.bayareamsg.model.FindBanner
import com.solvomex.bayareamsg.model.GYM
import com.solvomex.bayareamsg.model.GYMCategory
import com.solvomex.bayareamsg.model.GYMDate
import com.solvomex.bayareamsg.model.GYMPerformance
import com.solvomex.bayareamsg.model.GYMProject
import com.solvomex.bayareamsg.model.GYMService
import com.solvomex.bayareamsg.model.GYMType
import com.solvomex.bayareamsg.model.Media
import com.solvomex.bayareamsg.model.Movable
import com.solvomex.bayareamsg.model.Page
import com.solvomex.bayareamsg.model.Performance
import com.solvomex.bayareamsg.model.PostCoupon
import com.solvomex.bayareamsg.model.Pracaddr
import com.solvomex.bayareamsg.model.Seat
import com.solvomex.bayareamsg.model.Sessions
import com.solvomex.bayareamsg.model.Show
import com.solvomex.bayareamsg.model.SignInfo
import com.solvomex.bayareamsg.model.Subject
import com.solvomex.bayareamsg.model.ThemeActivities
import com.solvomex.bayareamsg.model.TicketType
import com.solvomex.bayareamsg.model.Topic
import com.solvomex.bayareamsg.model.UserActionResult
import com.solvomex.bayareamsg.model.UserCoupon
import com.solvomex.bayareamsg.model.UserInfo
import com.solvomex.bayareamsg.model.VerfiedUserResponse
import com.solvomex.bayareamsg.model.WXPayInfo
import com.solvomex.bayareamsg.model.WXService
import com.solvomex.bayareamsg.model.Wallet

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

interface BayAreaApiService {
    /**
     * Fetches ad items for a channel as a page of Content, the same element type the news list
     * endpoints decode.
     */
    @GET("zx/ad")
    fun getBanner(@Query("channel") channel: String,@Query("page") page: Int,@Query("pagesize") pagesize: Int): Observable<Entity<Page<Content>>>


    /**
     * Every filter after pagesize defaults to null and is dropped from the URL, so callers pass
     * only the filters they need.
     */
    @GET("zx")
    fun getContentDetailList(@Query("page") current: Int,
                             @Query("pagesize") size: Int,
                             @Query("channel") channel: String? = null,
                             @Query("mediapk") mediapk: String? = null,
                             @Query("media") media: String? = null,
                             @Query("zxtype") zxtype: String? = null): Observable<Entity<Page<Content>>>
    /**
     * Shares the LoginRequest body type with phoneLogin, but this call yields only a String
     * payload, while phoneLogin decodes the UserInfo.
     */
    @POST("login/sms/send")
    fun sendCode(@Body phone: LoginRequest): Observable<Entity<String>>

    @POST("login/sms")
    fun phoneLogin(@Body info: LoginRequest): Observable<Entity<UserInfo>>

    /**
     * topic defaults to an empty string rather than null, so Kotlin callers that omit it still
     * send a topic parameter with no value instead of dropping it.
     */
    @GET("zx")
    fun searchGoods(@Query("topic") topic: String = "",@Query("page") current: Int,
                    @Query("pagesize") size: Int): Observable<Entity<Page<Content>>>

    /**
     * format defaults to 1, the same default that getFindDetail, getGYMDetail, getCouponDetail and
     * getRecordCoupon use.
     */
    @GET("zx/{zxid}")
    fun getContent(@Path("zxid")zxid:String,@Query("format")format:Int=1):Observable<Entity<Content>>
    /**
     * refno is sent only when non-null, so the listing is unfiltered unless a reference number is
     * given.
     */
    @GET("zx/discuss")
    fun getCommentList(@Query("page")current:Int,@Query("pagesize")size:Int,@Query("refno")refno:String?=null):Observable<Entity<Page<Comment>>>

    @POST("zx/discuss")
    fun comment(@Body comment: Comment):Observable<Entity<String>>

    /**
     * getNewsCollectList, getMovableCollectList, getActivePositionList and getNewMediaList all
     * read user/collect. The caller chooses collecttype, and only each method's declared element
     * type decides how the items are decoded.
     */
    @GET("user/collect")
    fun getNewsCollectList(@Query("collecttype")collecttype:Int,@Query("page")current:Int,@Query("pagesize")size:Int):Observable<Entity<Page<Content>>>

    @GET("user/collect")
    fun getMovableCollectList(@Query("collecttype")collecttype:Int,@Query("page")current:Int,@Query("pagesize")size:Int):Observable<Entity<Page<Movable>>>

    @GET("user/info")
    fun getUserInfo():Observable<Entity<UserInfo>>

    @HTTP(method = "DELETE",path = "user/collect",hasBody = true)
    fun cancelCollect(@Body collectAction: CancelCollectAction):Observable<Entity<String>>

    /**
     * Counterpart of cancelCollect on the same path, using POST with a CollectAction body.
     */
    @POST("user/collect")
    fun collect(@Body collectAction: CollectAction):Observable<Entity<String>>

    @GET("user/depinfo")
    fun getDepInfo():Observable<Entity<DepInfo>>

    /**
     * Unlike most write calls here, which yield a String, this one decodes a UserActionResult.
     */
    @POST("user/action")
    fun userAction(@Body userAction: UserAction):Observable<Entity<UserActionResult>>

    /**
     * The response is decoded straight into AliOSSSTS with no Entity wrapper, so there is no
     * Entity status to check on this call.
     */
    @GET("oss/token")
    fun getAliOSSSTS():Observable<AliOSSSTS>

    /**
     * Sends PUT user/info with a UserIcon body and decodes the updated UserInfo. modifyNickName
     * sends a NickName body to the same path.
     */
    @HTTP(method = "PUT",path = "user/info",hasBody = true)
    fun notifyAvatarUpdate(@Body userIcon:UserIcon):Observable<Entity<UserInfo>>

    /**
     * All three query values have defaults, so a bare call requests platform 1, position 10 and
     * the fixed channel string.
     */
    @GET("king")
    fun getFindIcon(@Query("platform")platform:Int=1,@Query("channel")channel:String="YOUR_WX_APP_ID",@Query("position")position:Int=10):Observable<Entity<Page<FindBanner>>>


    /**
     * Uses the same defaults as getFindIcon, plus an optional type that is sent only when
     * non-null.
     */
    @GET("banner")
    fun getFindBanner(@Query("platform")platform:Int=1,@Query("channel")channel:String="YOUR_WX_APP_ID",@Query("position")position:Int=10,@Query("type")type:Int?=null):Observable<Entity<Page<FindBanner>>>


    /**
     * The -1 defaults are always sent as values. The null defaults (date, name, topicid, days,
     * ishot) are dropped. datetype defaults to month, but a caller can pass null to omit it.
     */
    @GET("project")
    fun getFindList(@Query("page")page:Int,
                    @Query("pagesize")size:Int,
                    @Query("extype")extype:Int=20,
                    @Query("projecttype")projecttype:Int=1,
                    @Query("datetype") datetype: String? = "month",
                    @Query("date") date: String? = null,
                    @Query("name") name: String? = null,
                    @Query("topicid")topicid: String? = null,
                    @Query("istop") istop: Int = -1,
                    @Query("isrushbuy") isrushbuy: Int = -1,
                    @Query("topictype") topictype: Int = -1,
                    @Query("isrecommend") isrecommend: Int = -1,
                    @Query("channel") channel: String = "YOUR_WX_APP_ID",
                    @Query("days") days: Int? = null,
                    @Query("ishot") isHot: Int? = null):Observable<Entity<Page<Show>>>


    /**
     * topictype is a String here, defaulting to the text -1, unlike the Int topictype of
     * getFindList. isRecommend and type are sent only when non-null.
     */
    @GET("project/rushbuy")
    fun getDiscountTicketList(@Query("page")page:Int,
                    @Query("pagesize")size:Int,
                              @Query("topictype")topictype:String="-1",
                              @Query("isall")isall:Int=1,
                              @Query("channel") channel: String = "YOUR_WX_APP_ID",
                              @Query("isrecommend") isRecommend: Int? = null,
                              @Query("type") type: Int? = null):Observable<Entity<Page<Show>>>


    /**
     * iscontent and format both default to 1, matching getGYMDetail and getCouponDetail.
     */
    @GET("project/{xid}")
    fun getFindDetail(@Path("xid")xid:String,@Query("iscontent")iscontent:Int=1,@Query("format")format:Int=1):Observable<Entity<Show>>

    /**
     * Takes the same arguments as getPerformanceList but reads project/performance instead of
     * project/subscribe/performance.
     */
    @GET("project/performance")
    fun getShowPerformanceList(@Query("page")page:Int,
                               @Query("pagesize") size:Int,
                               @Query("projectid") projectid:String):Observable<Entity<Page<Performance>>>

    /**
     * Mirrors getTicketTypeList, which reads the subscribe variant of this path.
     */
    @GET("project/ticket")
    fun getShowTicketTypeList(@Query("performanceid")performanceid:String):Observable<Entity<Page<TicketType>>>

    /**
     * actiontype defaults to the string 1001, and the result is decoded as a Show.
     */
    @GET("risk/checkaction")
    fun getUserGrabTicketsState(@Query("actiontype")actiontype:String="1001"):Observable<Entity<Show>>


    /**
     * This overload sends its projectid argument under the extid query name and sends no projectid
     * parameter. The overload below sends both.
     */
    @GET("exhibition/performance/group")
    fun getGYMProjectDateList(@Query("extid") projectid:String,
                           @Query("channel") channel: String="YOUR_WX_APP_ID"):Observable<Entity<Page<GYMDate>>>

    /**
     * Same path as the overload above, with extid and projectid sent as separate query values.
     */
    @GET("exhibition/performance/group")
    fun getGYMProjectDateList(@Query("extid") extid:String,
                              @Query("projectid") projectid:String,
                              @Query("channel") channel: String="YOUR_WX_APP_ID"):Observable<Entity<Page<GYMDate>>>

    /**
     * date is required here and in getGYMPerformance, while channel falls back to the fixed string
     * in both.
     */
    @GET("exhibition/performance/type")
    fun getGYMProjectTypeList(@Query("projectid") projectid:String,
                              @Query("date") date:String,
                              @Query("channel") channel: String="YOUR_WX_APP_ID"):Observable<Entity<Page<GYMType>>>

    /**
     * paytype defaults to 1, and the result is a single GYMPerformance, not a page.
     */
    @GET("exhibition/performance")
    fun getGYMPerformance(@Query("projectid") projectid:String,
                              @Query("date") date:String,@Query("paytype")paytype:Int=1,
                              @Query("channel") channel: String="YOUR_WX_APP_ID"):Observable<Entity<GYMPerformance>>

    @GET("exhibition/service")
    fun getGYMServiceList(@Query("page")page:Int,@Query("pagesize") size:Int):Observable<Entity<Page<GYMService>>>


    /**
     * The order to cancel is identified only by the orderno path segment.
     */
    @HTTP(method = "PUT",path = "order/cancel/{orderno}",hasBody = true)
    fun cancelOrder(@Path("orderno") orderno:String):Observable<Entity<String>>

    /**
     * Decodes the order as ExhitionReservation, the same type the subscribe endpoints return.
     */
    @GET("order/{orderno}")
    fun getOrderInfo(@Path("orderno") orderno:String):Observable<Entity<ExhitionReservation>>

    /**
     * Yields a WXPayInfo for an existing order number, the same type createOrder returns.
     */
    @GET("order/paysign/{orderno}")
    fun getPaySign(@Path("orderno") orderno:String):Observable<Entity<WXPayInfo>>

    /**
     * status is required and sent as given, alongside the paging values.
     */
    @GET("order")
    fun getOrderList(@Query("status")status:Int,@Query("page")current:Int,@Query("pagesize")size:Int):Observable<Entity<Page<ExhitionReservation>>>

    @GET("ser")
    fun getSerlist():Observable<Entity<Page<WXService>>>

    /**
     * All three ids are required, and the result is an Area of Seat rather than a Page.
     */
    @GET("seat")
    fun getSeatList(@Query("performanceid") performanceid:String,@Query("placeid") placeid:String,@Query("ticketid") ticketid:String):Observable<Entity<Area<Seat>>>

    /**
     * appid defaults to the fixed string and istop to -1, and both are always sent. isRecommend
     * and type are sent only when non-null.
     */
    @GET("topic")
    fun getThemeActivitiesList(@Query("page")page:Int,@Query("pagesize")size:Int,@Query("appid") appid:String="YOUR_WX_APP_ID",@Query("istop")istop:Int=-1,
                               @Query("isrecommend") isRecommend: Int? = null,@Query("type")type:Int?=null):Observable<Entity<Page<ThemeActivities>>>

    @GET("topic/{xid}")
    fun getThemeActivities(@Path("xid")xid:String):Observable<Entity<ThemeActivities>>

    /**
     * The leading slash makes Retrofit resolve this path from the host root, discarding any path
     * segment in the base URL, unlike the relative paths elsewhere.
     */
    @GET("/exhibition/tag")
    fun getGYMCategoryList(@Query("page")page:Int,@Query("pagesize") size:Int):Observable<Entity<Page<GYMCategory>>>


    /**
     * extype defaults to 0, and tagname, tagattr and name are optional filters that are dropped
     * when null.
     */
    @GET("exhibition")
    fun getGYMContentList(@Query("page")page:Int,@Query("pagesize") size:Int,
                          @Query("extype")extype:Int=0,
                          @Query("tagname") tagname:String?=null,
                          @Query("tagattr") tagattr:String?=null,
                          @Query("name") name:String?=null):Observable<Entity<Page<GYM>>>

    @HTTP(method = "PUT",path = "risk/authtruename",hasBody = true)
    fun verifiedUser(@Body verfiedUserReq: VerfiedUserReq): Observable<Entity<VerfiedUserResponse>>


    /**
     * Same iscontent and format defaults as getFindDetail, decoded as a GYM.
     */
    @GET("exhibition/{xid}")
    fun getGYMDetail(@Path("xid")xid:String,@Query("iscontent")iscontent:Int=1,@Query("format")format:Int=1):Observable<Entity<GYM>>

    /**
     * extid is required, and channel falls back to the fixed string.
     */
    @GET("exhibition/project")
    fun getGYMProjectList(@Query("page")page:Int,
                          @Query("pagesize") size:Int,
                          @Query("extid") extid:String,
                          @Query("channel")channel:String="YOUR_WX_APP_ID"):Observable<Entity<Page<GYMProject>>>


    @POST("subscribe")
    fun postReservation(@Body postTicket: PostTicket):Observable<Entity<ExhitionReservation>>

    /**
     * subscribe/{orderno} and order/{orderno} both decode into ExhitionReservation.
     */
    @GET("subscribe/{orderno}")
    fun getReservation(@Path("orderno")orderno:String):Observable<Entity<ExhitionReservation>>

    /**
     * Cancels a reservation identified only by the orderno path segment.
     */
    @HTTP(method = "PUT",path = "subscribe/cancel/{orderno}",hasBody = true)
    fun cancelReservation(@Path("orderno") orderno:String):Observable<Entity<String>>
    /**
     * The scenestatus filter is required and passed through as given.
     */
    @GET("subscribe")
    fun getReservationList(@Query("scenestatus")scenestatus:Int,
                           @Query("page")current:Int,
                           @Query("pagesize") size:Int ):Observable<Entity<Page<ExhitionReservation>>>

    /**
     * Reads the subscribe variant of the performance list, with the same arguments as
     * getShowPerformanceList.
     */
    @GET("project/subscribe/performance")
    fun getPerformanceList(@Query("page")page:Int,
                           @Query("pagesize") size:Int,
                           @Query("projectid") projectid:String):Observable<Entity<Page<Performance>>>
    /**
     * Lists ticket/coupons as pages of Wallet, and getWalletInfo fetches one of them by id.
     */
    @GET("ticket/coupons")
    fun getWalletList(@Query("page")current:Int,
                           @Query("pagesize") size:Int):Observable<Entity<Page<Wallet>>>
    /**
     * Reads the subscribe variant of getShowTicketTypeList.
     */
    @GET("project/subscribe/ticket")
    fun getTicketTypeList(@Query("performanceid")performanceid:String):Observable<Entity<Page<TicketType>>>

    /**
     * Returns a single Wallet for the xid in the path.
     */
    @GET("ticket/coupons/{xid}")
    fun getWalletInfo(@Path("xid")xid:String):Observable<Entity<Wallet>>

    @GET("exhibition/reverse/qrcode/{xid}")
    @Streaming
    fun getSessionsQRCode(@Path("xid")xid:String): Observable<ByteArray>

    /**
     * readySessionOrder and createSessionOrder take the same PostReadySessionInfo body. The ready
     * call returns SignInfo and the create call returns WXPayInfo, mirroring readyOrder and
     * createOrder.
     */
    @POST("exhibition/order/ready")
    fun readySessionOrder(@Body orderInfo: PostReadySessionInfo):Observable<Entity<SignInfo>>

    @POST("exhibition/order")
    fun createSessionOrder(@Body orderInfo: PostReadySessionInfo):Observable<Entity<WXPayInfo>>


    /**
     * Lists Sessions pages, and getSessionsInfo and getSessionsQRCode address a single entry by
     * xid.
     */
    @GET("exhibition/reverse")
    fun getSessionsList(@Query("page")current:Int,
                      @Query("pagesize") size:Int):
            Observable<Entity<Page<Sessions>>>

    /**
     * Returns a single Sessions entry for the xid in the path.
     */
    @GET("exhibition/reverse/{xid}")
    fun getSessionsInfo(@Path("xid")xid:String):Observable<Entity<Sessions>>

    /**
     * Streams the wallet QR code as raw bytes, the same way getSessionsQRCode does.
     */
    @GET("ticket/coupons/qrcode/{xid}")
    @Streaming
    fun getWalletQRCode(@Path("xid")xid:String):Observable<ByteArray>


    /**
     * status defaults to 0 but comes before the required paging arguments, so Kotlin callers must
     * name current and size to use the default.
     */
    @GET("coupon/record")
    fun getRecordCouponList(@Query("status")status:Int=0,
                            @Query("page")current:Int,
                            @Query("pagesize") size:Int):Observable<Entity<Page<UserCoupon>>>

    /**
     * The Kotlin parameter extype is sent as runstatus and defaults to 300. couponname is omitted
     * when null.
     */
    @GET("coupon")
    fun getCouponList(@Query("page")page:Int,
                      @Query("pagesize") size:Int,
                      @Query("runstatus")extype:Int=300,
                      @Query("couponname")couponname:String?=null,
                      @Query("channel") channel:String="YOUR_WX_APP_ID"):Observable<Entity<Page<Coupon>>>

    /**
     * Adds a channel default to the iscontent and format defaults shared with the other detail
     * calls.
     */
    @GET("coupon/{xid}")
    fun getCouponDetail(@Path("xid")xid:String,@Query("iscontent")iscontent:Int=1,@Query("format")format:Int=1,@Query("channel") channel:String="YOUR_WX_APP_ID"):Observable<Entity<Coupon>>

    /**
     * Sends a POST with a PostCoupon body and yields only a String payload.
     */
    @POST("coupon/rushbuy")
    fun getCoupon(@Body postCoupon: PostCoupon):Observable<Entity<String>>

    /**
     * Fetches a claimed coupon record. cancelCoupon addresses the same record through the cancel
     * subpath.
     */
    @GET("coupon/record/{xid}")
    fun getRecordCoupon(@Path("xid")xid:String,@Query("format")format:Int=1):Observable<Entity<UserCoupon>>

    /**
     * Cancels the coupon record identified only by the xid path segment.
     */
    @HTTP(method = "PUT",path = "coupon/record/cancel/{xid}",hasBody = true)
    fun cancelCoupon(@Path("xid")xid:String):Observable<Entity<String>>


    /**
     * cancelSignUp and cancelCourse send the same CancelSignUp body to the same DELETE user/join
     * endpoint.
     */
    @HTTP(method = "DELETE",path = "user/join",hasBody = true)
    fun cancelSignUp(@Body cancelSignUp: CancelSignUp):Observable<Entity<String>>

    /**
     * acttype defaults to 1 here and to 2 in getCourseList, which decodes Course instead of
     * Movable from the same user/join path.
     */
    @GET("user/join")
    fun getMovableList(@Query("page")current:Int,@Query("pagesize")size:Int,@Query("acttype")acttype:Int=1):Observable<Entity<Page<Movable>>>

    /**
     * Requires only paging values and decodes Movable items like the other activity lists.
     */
    @GET("activity/popular")
    fun getBillBoardList(@Query("page")current:Int,@Query("pagesize")size:Int):Observable<Entity<Page<Movable>>>

    /**
     * Same path as getMovableList, with acttype defaulting to 2 and items decoded as Course.
     */
    @GET("user/join")
    fun getCourseList(@Query("page")current:Int,@Query("pagesize")size:Int,@Query("acttype")acttype:Int=2):Observable<Entity<Page<Course>>>

    /**
     * Identical request to cancelSignUp, kept under a separate name.
     */
    @HTTP(method = "DELETE",path = "user/join",hasBody = true)
    fun cancelCourse(@Body cancelSignUp: CancelSignUp):Observable<Entity<String>>



    /**
     * istop defaults to 1 and is always sent.
     */
    @GET("activity")
    fun getFunnyMovableList(@Query("page")current:Int,@Query("pagesize")size:Int,@Query("istop")istop:Int=1):Observable<Entity<Page<Movable>>>
    /**
     * Pages practice entries, decoded as Pracaddr.
     */
    @GET("practice")
    fun getIngList(@Query("page")current:Int,@Query("pagesize")size:Int):Observable<Entity<Page<Pracaddr>>>


    /**
     * Another user/collect reader, whose focustype argument is sent as collecttype.
     */
    @GET("user/collect")
    fun getActivePositionList(@Query("collecttype")focustype:Int,@Query("page")current:Int,@Query("pagesize")size:Int):Observable<Entity<Page<ActivePostion>>>


    /**
     * Same user/collect path, with items decoded as Media.
     */
    @GET("user/collect")
    fun getNewMediaList(@Query("collecttype")focustype:Int,@Query("page")current:Int,@Query("pagesize")size:Int):Observable<Entity<Page<Media>>>

    /**
     * Returns a single Media for the id in the path.
     */
    @GET("zx/media/{id}")
    fun getMediaInfo(@Path("id")id:String):Observable<Entity<Media>>


    /**
     * The topic key goes in the path, and paging goes in the query.
     */
    @GET("zx/topic/{topicPK}")
    fun subjectList(@Path("topicPK")topicPK:String,@Query("page")current:Int,@Query("pagesize")size:Int):Observable<Entity<Page<Content>>>


    /**
     * The result is a Subject parameterized with Topic rather than a Page.
     */
    @GET("zx/subject/{id}")
    fun subjectDetail(@Path("id")id:String):Observable<Entity<Subject<Topic>>>

    /**
     * Takes no arguments and returns every Category in one Page response.
     */
    @GET("zx/ch")
    fun getCategory():Observable<Entity<Page<Category>>>

    /**
     * The payload is typed Any, so it is not mapped to a model class.
     */
    @HTTP(method = "PUT",path = "user/info",hasBody = true)
    fun modifyNickName(@Body nickName: NickName): Observable<Entity<Any>>


    /**
     * Both values default, so a bare call requests platform 1 for the fixed appid.
     */
    @GET("app/version")
    fun appVersion(@Query("platform")platform:Int=1,@Query("appid")appid:String="YOUR_WX_APP_ID"):Observable<Entity<AppVersionInfo>>

    /**
     * Sends a PostReadyOrderInfo and yields a SignInfo, while createOrder takes a separate
     * PostOrderInfo body.
     */
    @POST("order/ready")
    fun readyOrder(@Body orderInfo: PostReadyOrderInfo): Observable<Entity<SignInfo>>

    /**
     * Like cancelOrder, this identifies the order only by the path, and its payload is typed Any.
     */
    @HTTP(method = "PUT",path = "order/confirm/{orderno}",hasBody = true)
    fun confirmOrder(@Path("orderno")orderno:String): Observable<Entity<Any>>
    /**
     * Returns the WXPayInfo for the new order, the same type getPaySign yields for an existing
     * one.
     */
    @POST("order")
    fun createOrder(@Body orderInfo: PostOrderInfo): Observable<Entity<WXPayInfo>>

    /**
     * Requests a refund for the orderno in the path and yields only a String payload.
     */
    @HTTP(method = "PUT",path = "order/refund/{orderno}",hasBody = true)
    fun refund(@Path("orderno") orderno:String): Observable<Entity<String>>
}
