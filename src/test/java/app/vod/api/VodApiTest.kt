/*
 * Checks each VodApi method against a local MockWebServer by serving a canned JSON reply, making
 * the call and then comparing the recorded request with what the method should send. The call
 * helper runs every round trip in the same order. It queues one response, blocks on the
 * Observable's first item, takes exactly one recorded request, and then checks the method, the
 * path with its query and the form body. Queued responses and recorded requests are both handled
 * first in, first out, so a call that sends no request or two requests would put every later check
 * out of step.
 */
package app.vod.api

import cn.mahua.av.CheckVodTrySeeBean
import cn.mahua.vod.bean.BaseResult
import cn.mahua.vod.bean.Page
import cn.mahua.vod.bean.Result
import cn.mahua.vod.bean.VodBean
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.HttpException

class VodApiTest {

    /**
     * The server starts when the instance is built. JUnit builds a new instance for each test
     * method, so every test gets its own server, port and response queue.
     */
    private val server = MockWebServer().apply { start() }

    // The base URL carries a path, which the API's absolute paths drop.
    private val api = VodApi.create(server.url("/app/").toString())

    /**
     * This runs after each test, failing ones too, so no server is left holding its port.
     */
    @After
    fun tearDown() = server.shutdown()

    /**
     * Serves {"code":1,"msg":"ok","data":<data>} to the call, checks the request line and the
     * form body it sent, and returns the parsed reply.
     */
    private fun <R : Any> call(data: String, request: String, form: String = "", call: VodApi.() -> Observable<R>): R {
        // The response must be queued before the call is made, because MockWebServer answers
        // requests from its queue in order.
        server.enqueue(MockResponse().setBody("""{"code":1,"msg":"ok","data":$data}"""))
        // blockingFirst waits for the first emitted item, and an error signalled by the Observable
        // is thrown here, which fails the test.
        val reply = api.call().blockingFirst()
        // The call has already finished, so takeRequest returns the request that call just sent
        // and does not wait.
        val recorded = server.takeRequest()
        // The recorded path includes the encoded query string, so the expected text also fixes
        // parameter order and encoding. For example, deleteUlog("5,6", "2") must produce
        // "ids=5%2C6&type=2".
        assertEquals(request, "${recorded.method} ${recorded.path}")
        // The default empty form means the request must send no body. This holds for GET and
        // DELETE calls and for POSTs that take no fields, such as signIn.
        assertEquals(form, recorded.body.readUtf8())
        // Replies typed as BaseResult are checked by code 1. Any other reply is cast to Result and
        // checked by its msg, so a reply of a third type fails with a ClassCastException.
        if (reply is BaseResult<*>) assertEquals(1, reply.code) else assertEquals("ok", (reply as Result).msg)
        return reply
    }

    /**
     * An empty object parses into any data class, so the same text serves every call that expects
     * a single object.
     */
    private val bean = "{}"
    /**
     * The list holds two empty objects, which is why twoItems expects a size of exactly 2.
     */
    private val page = """{"list":[{},{}]}"""

    /**
     * T is taken from the receiver's static type argument, so this check fails mainly when data
     * came back null after parsing.
     */
    private inline fun <reified T> BaseResult<T>.isA() = assertTrue(data is T)

    /**
     * Either !! throws if the parser left data or list null. The returned list lets callers check
     * its elements as well.
     */
    private fun <T> BaseResult<Page<T>>.twoItems(): List<T> = data!!.list!!.also { assertEquals(2, it.size) }

    @Test
    fun browseAndSearch() {
        // The items are also checked for type here, to show that the page's list was parsed into
        // VodBean objects.
        call(page, "GET /api.php/v1.vod?type=1&class=movie&page=2&limit=20") { getVodList(1, "movie", 2, 20) }
            .twoItems().forEach { assertTrue(it is VodBean) }
        call(page, "GET /api.php/v1.vod?type=1&actor=Li&page=1&limit=10") { getVodListByActor(1, "Li", 1, 10) }.twoItems()
        // Here class comes after page and limit, unlike in getVodList, and the expected string
        // keeps that order.
        call(page, "GET /api.php/v1.vod?type=2&page=3&limit=9&class=tv") { getVodListPaged(2, 3, 9, "tv") }.twoItems()
        call(page, "GET /api.php/v1.vod?page=1&limit=5&wd=sea") { searchVod(1, 5, "sea") }.twoItems()
        call(bean, "GET /api.php/v1.vod/vodphb?order_by=hits&type=1&page=1&limit=10") { getRank("hits", "1", "1", "10") }.isA()
        call(bean, "GET /api.php/v1.vod/detail?vod_id=7&rel_limit=6") { getVodDetail(7, 6) }.isA()
    }

    @Test
    fun signUpSignInAndPasswords() {
        assertEquals("ok", call("\"ok\"", "GET /api.php/v1.auth/registerSms?to=138&ac=phone") { sendVerifyCode("138") }.data)
        call("\"ok\"", "POST /api.php/v1.auth/register", "user_name=ann&user_pwd=p1&user_pwd2=p1") { register("ann", "p1", "p1") }
        call("\"ok\"", "POST /api.php/v1.auth/register", "to=138&user_pwd=p1&code=42&ac=phone") { registerByCode("138", "p1", "42") }
        call("\"ok\"", "POST /api.php/v1.auth/login", "user_name=ann&user_pwd=p1") { login("ann", "p1") }
        call("\"ok\"", "DELETE /api.php/v1.auth/logout") { logout() }
        // A path under /index.php arriving without the /app/ prefix shows that absolute paths
        // replace the base path as a whole.
        call("0", "POST /index.php/user/findpass_msg", "verify=42&to=138&ac=phone&type=1") { verifyResetCode("42", "138", "phone", "1") }
        call("0", "POST /index.php/user/findpass_reset", "to=138&code=42&user_pwd=n&user_pwd2=n&ac=phone&type=1") {
            resetPassword("138", "42", "n", "n", "phone", "1")
        }
        call("0", "POST /index.php/user/app_info", "user_pwd=old&user_pwd1=n&user_pwd2=n") { changePassword("old", "n", "n") }
        call(bean, "GET /api.php/v1.user/phoneReg") { getOpenRegister() }.isA()
    }

    @Test
    fun profileAndAppInfo() {
        call(bean, "GET /api.php/v1.user/detail") { getUserInfo() }.isA()
        call("\"ok\"", "POST /api.php/v1.user", "user_nick_name=Neo") { updateNickName("Neo") }
        // The upload is checked by hand rather than through call, because a multipart body carries
        // a generated boundary and cannot be compared as one fixed string.
        server.enqueue(MockResponse().setBody("""{"code":1,"msg":"ok","data":{}}"""))
        val avatar = MultipartBody.Part.createFormData("file", "a.png", RequestBody.create(MediaType.get("image/png"), "PNG"))
        api.uploadAvatar(avatar).blockingFirst().isA()
        val upload = server.takeRequest()
        assertEquals("POST /api.php/v1.upload/user", "${upload.method} ${upload.path}")
        // Only the media type is checked, since the header also holds the boundary parameter.
        assertTrue(upload.getHeader("Content-Type")!!.startsWith("multipart/form-data"))
        // The part's disposition line must keep the form field name and file name given to
        // createFormData.
        assertTrue(upload.body.readUtf8().contains("name=\"file\"; filename=\"a.png\""))
        call(bean, "GET /api.php/v1.user/appConfig?type=2") { getAppConfig("2") }.isA()
        call(bean, "GET /api.php/v1.image/index") { getUserCenterAdConfig() }.isA()
        call(bean, "GET /api.php/v1.user/userLevelConfig") { getUserLevelConfig() }.isA()
        call(bean, "GET /api.php/v1.message/index") { getMessages() }.isA()
        call(bean, "GET /api.php/v1.message/detail?id=3") { getMessageDetail("3") }.isA()
        call(bean, "GET /api.php/v1.user/task") { getTask() }.isA()
        call(bean, "GET /api.php/v1.main/version?version=1.0&os=android") { checkAppVersion("1.0", "android") }.isA()
        call("\"ui\"", "GET /api.php/v1.zhibo/thirdUiName") { getThirdUiName() }
        call(bean, "GET /api.php/v1.youxi/index") { getGameIndex() }.isA()
        call(bean, "GET /api.php/v1.groupchat") { getGroupChat() }.isA()
    }

    @Test
    fun commentsDanmuAndRatings() {
        call(page, "GET /api.php/v1.comment?rid=5&mid=1&page=1&limit=20") { getComments(5, "1", 1, 20) }.twoItems()
        call("\"ok\"", "POST /api.php/v1.comment", "comment_content=hi&comment_mid=1&comment_rid=5&comment_id=0&comment_pid=9") {
            postComment("hi", "1", "5", "0", "9")
        }
        // This uses the same endpoint as postComment but sends only three fields, and it expects
        // an object back rather than a string.
        call(bean, "POST /api.php/v1.comment", "comment_content=hi&comment_mid=1&comment_rid=5") { postCommentForScore("hi", "1", "5") }.isA()
        call(bean, "POST /api.php/v1.danmu", "content=wow&vod_id=5&at_time=12") { postDanmu("wow", "5", "12") }.isA()
        call(bean, "POST /api.php/v1.vod/score", "id=5&score=8") { scoreVod("5", "8") }.isA()
    }

    @Test
    fun feedback() {
        call("\"ok\"", "POST /api.php/v1.gbook", "gbook_content=slow") { postFeedback("slow") }
        call(page, "GET /api.php/v1.gbook?page=1&limit=10") { getFeedbacks("1", "10") }.twoItems()
    }

    @Test
    fun favouritesHistoryAndProgress() {
        call("\"ok\"", "POST /api.php/v1.user/ulog", "mid=1&id=5&type=2") { addUserLog("1", "5", "2") }
        call("\"ok\"", "DELETE /api.php/v1.user/ulog?ids=5%2C6&type=2") { deleteUlog("5,6", "2") }
        call(page, "GET /api.php/v1.user/favs?page=1&limit=10&ulog_type=2") { getFavorites("1", "10", "2") }.twoItems()
        call(page, "GET /api.php/v1.user/viewLog?page=1&limit=10") { getViewLog("1", "10") }.twoItems()
        call(bean, "POST /api.php/v1.user/addViewLog", "vod_id=5&nid=2&source=1&percent=50&urlIndex=0&curProgress=60&playSourceIndex=1") {
            addViewLog("5", "2", "1", "50", "0", "60", "1")
        }.isA()
        call("\"ok\"", "POST /api.php/v1.user/delVlog", "id=5") { deleteVlog("5") }
        call("\"ok\"", "POST /api.php/v1.vod/videoViewRecode", "rid=5&nid=2") { recordVideoView("5", "2") }
        // The data slot 90000 has to parse as a Long, so the comparison uses 90000L.
        assertEquals(90000L, call("90000", "GET /api.php/v1.vod/videoProgress?vod_id=5&nid=2&source=1") { getVideoProgress("5", "2", "1") }.data)
    }

    @Test
    fun pointsSharesAndMembership() {
        // This is a POST with no fields, so the default empty form checks that no body is sent.
        call(bean, "POST /api.php/v1.user/shareScore") { getShareScore() }.isA()
        call(bean, "GET /api.php/v1.user/shareInfo") { getShareInfo() }.isA()
        call(bean, "POST /api.php/v1.user/OnShareScore", "code=r1") { claimShareScore("r1") }.isA()
        call(bean, "POST /api.php/v1.user/changeAgents") { getChangeAgents() }.isA()
        call(bean, "POST /api.php/v1.sign") { signIn() }.isA()
        call(bean, "GET /api.php/v1.user/groups") { getScoreList() }.isA()
        call(bean, "POST /api.php/v1.user/group", "long=month&group_id=3") { buyGroup("month", "3") }.isA()
        call(bean, "POST /api.php/v1.user/buy", "card_pwd=c0de") { redeemCard("c0de") }.isA()
        call("\"ok\"", "POST /api.php/v1.user/buypopedom", "type=4&id=5&sid=1&nid=2&mid=1") { buyPopedom("4", "5", "1", "2", "1") }
        // The type is checked directly on data, because this reply is asserted to hold a
        // CheckVodTrySeeBean and not just any object.
        assertTrue(call(bean, "GET /api.php/v1.user/checkVodTrySee?id=5&mid=1&nid=2") { checkVodTrySee("5", "1", "2") }.data is CheckVodTrySeeBean)
        // The Int argument is sent as the text "90" in the form.
        call(bean, "POST /api.php/v1.user/viewSeconds", "view_seconds=90") { reportViewSeconds(90) }.isA()
        call(bean, "POST /api.php/v1.user/View30m") { claimView30m() }.isA()
        call(bean, "GET /api.php/v1.user/payTip") { getPayTip() }.isA()
    }

    @Test
    fun ordersAgentsAndGold() {
        call(bean, "POST /api.php/v1.user/order", "price=30") { createOrder("30") }.isA()
        call(bean, "GET /api.php/v1.user/order?order_code=A1") { getOrder("A1") }.isA()
        call(bean, "GET /api.php/v1.user/subUsers?page=1&limit=10") { getSubUsers("1", "10") }.isA()
        call(bean, "GET /api.php/v1.user/agentsScore") { getAgentsScore() }.isA()
        call(bean, "GET /api.php/v1.user/goldTip") { getGoldTip() }.isA()
        // The @ in the account is percent-encoded as %40 in the form body.
        call(bean, "POST /api.php/v1.user/goldWithdrawApply", "num=10&type=alipay&account=a%40b&realname=Ann") {
            applyGoldWithdraw("10", "alipay", "a@b", "Ann")
        }.isA()
        call(page, "GET /api.php/v1.user/goldWithdrawApply?page=1&limit=10") { getGoldWithdrawRecords("1", "10") }.twoItems()
    }

    @Test
    fun anHttpErrorReachesTheSubscriberAsAnError() {
        // A 500 reply with no body is the only response queued for this test.
        server.enqueue(MockResponse().setResponseCode(500))
        // test() subscribes with a TestObserver and await waits for the terminal event. A non-2xx
        // status must arrive as an HttpException error, not as an item.
        api.getUserInfo().test().await().assertError(HttpException::class.java)
    }
}
