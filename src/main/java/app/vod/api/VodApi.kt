/*
 * Declares the client's HTTP contract with the video server as a Retrofit interface: each abstract
 * method names one route and its HTTP verb, and says whether each Kotlin argument goes into the
 * query string, a URL-encoded form body or a multipart part. The companion's create builds a
 * runtime proxy that implements it. Every method returns a cold RxJava 2 Observable, so nothing is
 * sent until it is subscribed, and each new subscription sends the request again. Gson parses
 * replies into BaseResult<T> for most /api.php routes, into Result for the three /index.php/user
 * routes, and into PageResult for the two paged /api.php/v1.vod queries.
 */
package app.vod.api

import cn.mahua.av.CheckVodTrySeeBean
import cn.mahua.vod.bean.AgentsScoreBean
import cn.mahua.vod.bean.AppConfigBean
import cn.mahua.vod.bean.AppUpdateBean
import cn.mahua.vod.bean.BaseResult
import cn.mahua.vod.bean.CardBuyBean
import cn.mahua.vod.bean.ChangeAgentsBean
import cn.mahua.vod.bean.ChangeAvatorBean
import cn.mahua.vod.bean.CollectionBean
import cn.mahua.vod.bean.CommentBean
import cn.mahua.vod.bean.ExpandCenter
import cn.mahua.vod.bean.FeedbackBean
import cn.mahua.vod.bean.GetScoreBean
import cn.mahua.vod.bean.GoldTipBean
import cn.mahua.vod.bean.GoldWithdrawBean
import cn.mahua.vod.bean.GoldWithdrawRecordBean
import cn.mahua.vod.bean.GroupChatBean
import cn.mahua.vod.bean.MessageBean
import cn.mahua.vod.bean.MessageDetail
import cn.mahua.vod.bean.MyExpand
import cn.mahua.vod.bean.OpenRegister
import cn.mahua.vod.bean.OrderBean
import cn.mahua.vod.bean.Page
import cn.mahua.vod.bean.PageResult
import cn.mahua.vod.bean.PayTipBean
import cn.mahua.vod.bean.PlayLogBean
import cn.mahua.vod.bean.PointPurchseBean
import cn.mahua.vod.bean.RankBean
import cn.mahua.vod.bean.Result
import cn.mahua.vod.bean.ScoreListBean
import cn.mahua.vod.bean.ShareBean
import cn.mahua.vod.bean.ShareInfoBean
import cn.mahua.vod.bean.TabFourInfo
import cn.mahua.vod.bean.TaskBean
import cn.mahua.vod.bean.UserCenterAdConfig
import cn.mahua.vod.bean.UserInfoBean
import cn.mahua.vod.bean.UserVideo
import cn.mahua.vod.bean.VodBean

import io.reactivex.Observable

import okhttp3.MultipartBody

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface VodApi {

    /**
     * Retrofit rejects a base URL whose path does not end in a slash, so create throws for such
     * input. Both factories are needed because every method returns an Observable of a Gson-mapped
     * type.
     */
    companion object {
        /**
         * Creates the API on the caller's base URL: Gson parses the replies and every call is an
         * RxJava 2 Observable.
         */
        fun create(baseUrl: String): VodApi = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(VodApi::class.java)
    }

    /**
     * getVodList, getVodListByActor, getVodListPaged and searchVod all GET this same route and
     * differ only in which filters go into the query string and how the reply is wrapped; here the
     * filter travels under the name class.
     */
    @GET("/api.php/v1.vod")
    fun getVodList(@Query("type") type: Int,
                   @Query("class") zlass: String,
                   @Query("page") page: Int,
                   @Query("limit") limit: Int): Observable<BaseResult<Page<VodBean>>>

    /**
     * Same route as getVodList, with actor sent in place of class.
     */
    @GET("/api.php/v1.vod")
    fun getVodListByActor(@Query("type") type: Int,
                          @Query("actor") actor: String,
                          @Query("page") page: Int,
                          @Query("limit") limit: Int): Observable<BaseResult<Page<VodBean>>>

    @GET("/api.php/v1.vod/detail")
    fun getVodDetail(@Query("vod_id") vod_id: Int,
                     @Query("rel_limit") rel_limit: Int): Observable<BaseResult<VodBean>>

    @GET("/api.php/v1.comment")
    fun getComments(@Query("rid") rid: Int,
                    @Query("mid") mid: String,
                    @Query("page") page: Int,
                    @Query("limit") limit: Int): Observable<BaseResult<Page<CommentBean>>>

    /**
     * Both values go out as query text, and the reply data is parsed as AppUpdateBean.
     */
    @GET("/api.php/v1.main/version")
    fun checkAppVersion(
        @Query("version") version: String,
        @Query("os") os: String,
    ): Observable<BaseResult<AppUpdateBean>>

    /**
     * Kotlin callers that omit ac send ac=phone, because the default is filled in on the calling
     * side before the Retrofit proxy sees the call; Java callers must pass it explicitly.
     */
    @GET("/api.php/v1.auth/registerSms")
    fun sendVerifyCode(
        @Query("to") to: String,
        @Query("ac") ac: String = "phone",
    ): Observable<BaseResult<String>>

    /**
     * This, resetPassword and changePassword target /index.php/user routes and parse into the
     * plain Result type, not BaseResult, so callers handle a different reply shape than for the
     * /api.php routes.
     */
    @FormUrlEncoded
    @POST("/index.php/user/findpass_msg")
    fun verifyResetCode(
        @Field("verify") code: String,
        @Field("to") mobile: String,
        @Field("ac") ac: String,
        @Field("type") type: String
    ): Observable<Result>

    /**
     * The ac and type values come from the caller and have no default here, unlike sendVerifyCode
     * and registerByCode.
     */
    @FormUrlEncoded
    @POST("/index.php/user/findpass_reset")
    fun resetPassword(
        @Field("to") mobile: String,
        @Field("code") code: String,
        @Field("user_pwd") pwd: String,
        @Field("user_pwd2") pwd2: String,
        @Field("ac") ac: String,
        @Field("type") type: String
    ): Observable<Result>

    /**
     * register and registerByCode post to the same route and differ only in the form fields sent:
     * user_name plus two passwords here, versus to, code and ac there.
     */
    @FormUrlEncoded
    @POST("/api.php/v1.auth/register")
    fun register(
        @Field("user_name") account: String,
        @Field("user_pwd") password: String,
        @Field("user_pwd2") confirmpassword: String
    ): Observable<BaseResult<String>>

    /**
     * As with sendVerifyCode, ac defaults to phone for Kotlin callers.
     */
    @FormUrlEncoded
    @POST("/api.php/v1.auth/register")
    fun registerByCode(
        @Field("to") mobile: String,
        @Field("user_pwd") password: String,
        @Field("code") code: String,
        @Field("ac") ac:String = "phone"
    ): Observable<BaseResult<String>>

    @DELETE("/api.php/v1.auth/logout")
    fun logout(): Observable<BaseResult<String>>

    @GET("/api.php/v1.zhibo/thirdUiName")
    fun getThirdUiName(): Observable<BaseResult<String>>

    @FormUrlEncoded
    @POST("/api.php/v1.auth/login")
    fun login(
        @Field("user_name") account: String,
        @Field("user_pwd") password: String
    ): Observable<BaseResult<String>>

    /**
     * v1.gbook serves both directions: this POST adds one entry from gbook_content, and
     * getFeedbacks lists entries page by page.
     */
    @FormUrlEncoded
    @POST("/api.php/v1.gbook")
    fun postFeedback(@Field("gbook_content") content: String): Observable<BaseResult<String>>

    @GET("/api.php/v1.user/phoneReg")
    fun getOpenRegister(): Observable<BaseResult<OpenRegister>>

    /**
     * page and limit are Strings here while the vod lists take Int; both end up as the same query
     * text, e.g. page=1&limit=20.
     */
    @GET("/api.php/v1.gbook")
    fun getFeedbacks(
        @Query("page") page: String,
        @Query("limit") limit: String
    ): Observable<BaseResult<Page<FeedbackBean>>>

    @FormUrlEncoded
    @POST("/api.php/v1.user/ulog")
    fun addUserLog(
        @Field("mid") mid: String,
        @Field("id") id: String,
        @Field("type") type: String
    ): Observable<BaseResult<String>>

    /**
     * The parameter named type is sent as ulog_type.
     */
    @GET("/api.php/v1.user/favs")
    fun getFavorites(
        @Query("page") page: String,
        @Query("limit") limit: String,
        @Query("ulog_type") type: String
    ): Observable<BaseResult<Page<CollectionBean>>>

    @GET("/api.php/v1.user/viewLog")
    fun getViewLog(
        @Query("page") page: String,
        @Query("limit") limit: String
    ): Observable<BaseResult<Page<PlayLogBean>>>

    @FormUrlEncoded
    @POST("/api.php/v1.vod/videoViewRecode")
    fun recordVideoView(@Field("rid") rid: String, @Field("nid") nid: String): Observable<BaseResult<String>>

    @GET("/api.php/v1.user/detail")
    fun getUserInfo(): Observable<BaseResult<UserInfoBean>>

    @GET("/api.php/v1.user/appConfig")
    fun getAppConfig(@Query("type") type: String): Observable<BaseResult<AppConfigBean>>


    @Multipart
    @POST("/api.php/v1.upload/user")
    fun uploadAvatar(@Part body: MultipartBody.Part): Observable<BaseResult<ChangeAvatorBean>>


    @FormUrlEncoded
    @POST("/api.php/v1.user")
    fun updateNickName(@Field("user_nick_name") nickName: String): Observable<BaseResult<String>>

    /**
     * The parameter called type is sent as score; renaming the Kotlin parameter changes nothing on
     * the wire, while editing the annotation string changes the request.
     */
    @FormUrlEncoded
    @POST("/api.php/v1.vod/score")
    fun scoreVod(@Field("id") id: String,
                 @Field("score") type: String): Observable<BaseResult<GetScoreBean>>

    /**
     * addUserLog POSTs to this same v1.user/ulog path; the DELETE here carries no body, so ids and
     * type travel in the query string.
     */
    @DELETE("/api.php/v1.user/ulog")
    fun deleteUlog(@Query("ids") id: String,
                 @Query("type") type: String): Observable<BaseResult<String>>

    /**
     * The parameter rid is sent under the name code.
     */
    @FormUrlEncoded
    @POST("/api.php/v1.user/OnShareScore")
    fun claimShareScore(@Field("code") rid: String): Observable<BaseResult<GetScoreBean>>

    @POST("/api.php/v1.user/shareScore")
    fun getShareScore(): Observable<BaseResult<ShareBean>>

    @GET("/api.php/v1.user/shareInfo")
    fun getShareInfo(): Observable<BaseResult<ShareInfoBean>>

    @POST("/api.php/v1.user/changeAgents")
    fun getChangeAgents(): Observable<BaseResult<ChangeAgentsBean>>

    @POST("/api.php/v1.sign")
    fun signIn(): Observable<BaseResult<GetScoreBean>>

    @GET("/api.php/v1.groupchat")
    fun getGroupChat(): Observable<BaseResult<GroupChatBean>>

    @GET("/api.php/v1.user/groups")
    fun getScoreList(): Observable<BaseResult<ScoreListBean>>

    /**
     * time is sent under the name long; both values are text even where they look numeric.
     */
    @FormUrlEncoded
    @POST("/api.php/v1.user/group")
    fun buyGroup(@Field("long") time:String,
                 @Field("group_id") group_id:String): Observable<BaseResult<CardBuyBean>>

    @FormUrlEncoded
    @POST("/api.php/v1.user/buy")
    fun redeemCard(@Field("card_pwd") cardPassword: String): Observable<BaseResult<CardBuyBean>>

    /**
     * All five values are required Strings, and a non-null empty string is still sent as an empty
     * field rather than omitted.
     */
    @FormUrlEncoded
    @POST("/api.php/v1.user/buypopedom")
    fun buyPopedom(@Field("type") type: String,
                   @Field("id") id: String,
                   @Field("sid") sid: String,
                   @Field("nid") nid: String,
                   @Field("mid") mid: String): Observable<BaseResult<String>>

    /**
     * The current password goes as user_pwd and the new one twice, as user_pwd1 and user_pwd2; the
     * reply parses into Result like the other /index.php routes.
     */
    @FormUrlEncoded
    @POST("/index.php/user/app_info")
    fun changePassword(
        @Field("user_pwd") originalpwd: String,
        @Field("user_pwd1") pwd: String,
        @Field("user_pwd2") pwd2: String
    ): Observable<Result>

    /**
     * The reply data is parsed as GetScoreBean, the same type returned by scoreVod,
     * claimShareScore, signIn and reportViewSeconds.
     */
    @FormUrlEncoded
    @POST("/api.php/v1.danmu")
    fun postDanmu(
        @Field("content") content: String,
        @Field("vod_id") vod_id: String,
        @Field("at_time") at_time: String,
    ): Observable<BaseResult<GetScoreBean>>

    @FormUrlEncoded
    @POST("/api.php/v1.user/delVlog")
    fun deleteVlog(@Field("id") id: String): Observable<BaseResult<String>>

    @GET("/api.php/v1.message/index")
    fun getMessages(): Observable<BaseResult<MessageBean>>

    @GET("/api.php/v1.message/detail")
    fun getMessageDetail(@Query("id") id: String): Observable<BaseResult<MessageDetail>>

    @GET("/api.php/v1.user/task")
    fun getTask(): Observable<BaseResult<TaskBean>>

    /**
     * Gson reads the reply's data as a Long; a value it cannot read as a number ends the
     * Observable with an error instead of a result.
     */
    @GET("/api.php/v1.vod/videoProgress")
    fun getVideoProgress(@Query("vod_id") vod_id: String,
                         @Query("nid") nid: String,
                         @Query("source") source: String): Observable<BaseResult<Long>>

    /**
     * Unlike the vod list calls, page and limit are Strings and the reply is a single RankBean
     * rather than a Page.
     */
    @GET("/api.php/v1.vod/vodphb")
    fun getRank(
        @Query("order_by") order_by: String,
        @Query("type") type: String,
        @Query("page") page: String,
        @Query("limit") limit: String
    ): Observable<BaseResult<RankBean>>

    @GET("/api.php/v1.user/checkVodTrySee")
    fun checkVodTrySee(
        @Query("id") id: String,
        @Query("mid") mid: String,
        @Query("nid") nid: String)
        : Observable<BaseResult<CheckVodTrySeeBean>>

    /**
     * Retrofit turns the Int into text, so 1800 becomes view_seconds=1800 in the form body.
     */
    @FormUrlEncoded
    @POST("/api.php/v1.user/viewSeconds")
    fun reportViewSeconds(@Field("view_seconds") viewSeconds: Int): Observable<BaseResult<GetScoreBean>>

    @POST("/api.php/v1.user/View30m")
    fun claimView30m(): Observable<BaseResult<GetScoreBean>>

    @GET("/api.php/v1.image/index")
    fun getUserCenterAdConfig(): Observable<BaseResult<UserCenterAdConfig>>

    @GET("/api.php/v1.youxi/index")
    fun getGameIndex(): Observable<BaseResult<TabFourInfo>>

    @GET("/api.php/v1.user/payTip")
    fun getPayTip(): Observable<BaseResult<PayTipBean>>

    @FormUrlEncoded
    @POST("/api.php/v1.user/order")
    fun createOrder(@Field("price") price: String): Observable<BaseResult<PointPurchseBean>>

    /**
     * createOrder POSTs a price to this same v1.user/order path; only the HTTP method separates
     * creating an order from looking one up by order_code.
     */
    @GET("/api.php/v1.user/order")
    fun getOrder(@Query("order_code") orderCode: String): Observable<BaseResult<OrderBean>>

    /**
     * Paging goes in as Strings, but the reply is a single MyExpand, not a Page.
     */
    @GET("/api.php/v1.user/subUsers")
    fun getSubUsers(
        @Query("page") page: String,
        @Query("limit") limit: String
    ): Observable<BaseResult<MyExpand>>

    @GET("/api.php/v1.user/agentsScore")
    fun getAgentsScore(): Observable<BaseResult<AgentsScoreBean>>

    @GET("/api.php/v1.user/userLevelConfig")
    fun getUserLevelConfig(): Observable<BaseResult<ExpandCenter>>

    /**
     * All seven values are Strings, so numeric progress such as a percent or an index of 0 must be
     * formatted by the caller before the call; the reply data parses as UserVideo.
     */
    @FormUrlEncoded
    @POST("/api.php/v1.user/addViewLog")
    fun addViewLog(
        @Field("vod_id") vodId: String,
        @Field("nid") nid: String,
        @Field("source") source: String,
        @Field("percent") percent: String,
        @Field("urlIndex") urlIndex: String,
        @Field("curProgress") curProgress: String,
        @Field("playSourceIndex") playSourceIndex: String
    ): Observable<BaseResult<UserVideo>>

    // Paginated vod list
    @GET("/api.php/v1.vod")
    fun getVodListPaged(
        @Query("type") type: Int,
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("class") zlass: String
    ): Observable<PageResult<VodBean>>

    // Paginated search
    @GET("/api.php/v1.vod")
    fun searchVod(
        @Query("page") page: Int,
        @Query("limit") limit: Int,
        @Query("wd") keyword: String
    ): Observable<PageResult<VodBean>>

    @GET("/api.php/v1.user/goldTip")
    fun getGoldTip(): Observable<BaseResult<GoldTipBean>>

    @FormUrlEncoded
    @POST("/api.php/v1.user/goldWithdrawApply")
    fun applyGoldWithdraw(
        @Field("num") num: String,
        @Field("type") type: String,
        @Field("account") account: String,
        @Field("realname") realname: String
    ): Observable<BaseResult<GoldWithdrawBean>>

    /**
     * applyGoldWithdraw POSTs to this same goldWithdrawApply path; the GET lists past records one
     * page at a time.
     */
    @GET("/api.php/v1.user/goldWithdrawApply")
    fun getGoldWithdrawRecords(
        @Query("page") page: String,
        @Query("limit") limit: String
    ): Observable<BaseResult<Page<GoldWithdrawRecordBean>>>

    /**
     * Shares the v1.comment route with getComments and postCommentForScore; this variant also
     * sends comment_id and comment_pid and reads the data as a String.
     */
    @FormUrlEncoded
    @POST("/api.php/v1.comment")
    fun postComment(
        @Field("comment_content")  comment_content:String,
        @Field("comment_mid")  comment_mid:String,
        @Field("comment_rid")  comment_rid:String,
        @Field("comment_id")  comment_id:String,
        @Field("comment_pid")  comment_pid:String): Observable<BaseResult<String>>

    /**
     * Sends only content, mid and rid, leaving comment_id and comment_pid out of the body entirely
     * rather than sending them empty, and reads the data as GetScoreBean.
     */
    @FormUrlEncoded
    @POST("/api.php/v1.comment")
    fun postCommentForScore(
        @Field("comment_content")  comment_content:String,
        @Field("comment_mid")  comment_mid:String,
        @Field("comment_rid")  comment_rid:String): Observable<BaseResult<GetScoreBean>>
}
