/*
 * Drives AdClickHandler end to end against a MockWebServer that plays the tracking, download and
 * Gdt servers. Each test binds an AdInfo to a measured View and taps it. It then checks the
 * requests received, the Activities started, the toasts, and the listener calls recorded in heard.
 * Replies arrive on OkHttp threads and are posted to the main looper, which Robolectric runs only
 * when idled, so requests() polls both. Without a deep link, actions 0 and 1 open the details
 * page, 98 opens a browser, 2 downloads, and 99 does a Gdt lookup and then a download.
 */
package app.click

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import com.youxiao.ssp.ad.activity.SSPAdDetailsActivity
import com.youxiao.ssp.ad.bean.AdInfo
import com.youxiao.ssp.ad.bean.AdTrackings
import com.youxiao.ssp.ad.bean.SSPAd
import com.youxiao.ssp.ad.listener.OnAdLoadListener
import com.youxiao.ssp.ad.widget.SplashAdView
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import sdk.util.DeviceUtil
import sdk.util.LogUtil
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AdClickHandlerTest {

    private val server = MockWebServer()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Listener calls in arrival order, as short strings the assertions compare.
     */
    private val heard = mutableListOf<String>()
    private val listener = object : OnAdLoadListener {
        // Records type, code and event; event 4 is AdReporter.EVENT_CLICK.
        override fun onStatus(type: Int, code: Int, event: Int, message: String) { heard += "status $type $code $event" }
        override fun onAdClick(ad: SSPAd) { heard += "click" }
        override fun onStartDownload(adId: String) { heard += "download $adId" }
        override fun onDownloadCompleted(adId: String) { heard += "downloaded $adId" }
        override fun onStartInstall(adId: String) { heard += "install $adId" }
        override fun onInstallCompleted(adId: String) { heard += "installed $adId" }
    }

    @Before
    fun setUp() {
        // Answers by path, so any number of requests, in any order, get replies, unlike a queue.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when {
                request.path!!.endsWith(".apk") -> MockResponse().setBody("APK")
                // ret 0 with click id CK9 and a dstlink back on this server, so the follow-up
                // download is recorded too.
                request.path == "/gdt" -> MockResponse().setBody("""{"ret":0,"data":{"clickid":"CK9","dstlink":"${url("/game.apk")}"}}""")
                // ret 1 with no data: the parse succeeds, but the result is not a success.
                request.path == "/gdt-fail" -> MockResponse().setBody("""{"ret":1}""")
                // A 404 reaches onFailure as "HTTP 404".
                request.path == "/missing.bin" -> MockResponse().setResponseCode(404)
                else -> MockResponse()
            }
        }
        server.start()
        // init before any binding, so NetworkUtil has a Context when a tap is handled.
        DeviceUtil.init(activity)
    }

    @After
    fun tearDown() = server.shutdown()

    private fun url(path: String) = server.url(path).toString()

    /**
     * adId and an empty SSPAd are set so the listener calls and the details extra have values to
     * carry.
     */
    private fun ad(action: Int, clickUrl: String? = null) = AdInfo().apply {
        isClickable = true
        adAction = action
        adId = "ad1"
        sspAd = SSPAd()
        this.clickUrl = clickUrl
    }

    private fun bound(ad: AdInfo, view: View = View(activity)) = AdClickHandler().also {
        // An exact 200 by 100 measure gives [m_ad_width] and [m_ad_height] the values 200 and 100.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        it.bind(view, ad, listener)
    }

    private fun tap(view: View) {
        // DOWN at 10,20 and UP at 30,40 differ, so each macro shows which point it took.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 20f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 30f, 40f, 0))
    }

    private fun tapped(ad: AdInfo, view: View = View(activity)) = bound(ad, view).also { tap(view) }

    /** The paths the servers got, waiting for [count] of them while the main looper runs. */
    private fun requests(count: Int): Set<String> {
        val paths = mutableSetOf<String>()
        // For each expected request, it idles the main looper so posted callbacks can start that
        // request, then waits 20 ms for it. After 5 s the !! fails the test.
        repeat(count) {
            val deadline = System.currentTimeMillis() + 5000
            var request: RecordedRequest? = null
            while (request == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                request = server.takeRequest(20, TimeUnit.MILLISECONDS)
            }
            paths += request!!.path!!
        }
        // A short pause and one more idle let main-thread callbacks that follow the last request,
        // such as listener calls, run before the caller asserts.
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
        return paths
    }

    /**
     * A 300 ms wait that finds nothing counts as no further request.
     */
    private fun noMoreRequests() = assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS))

    @Test
    fun aTapReportsTheClickOnceWithTheMacrosFilledFromTheTap() {
        val ad = ad(5, "https://ad.test/land?d=[down_x],[down_y]&w=[m_ad_width]").apply {
            isNativeAd = true
            // Both the click URL and the click tracking carry macros, and the assertions below
            // show how the tap fills them.
            clickTrackings = mutableListOf(url("/track?d=[down_x],[down_y]&u=[up_x],[up_y]&r=[r_up_x]&s=[m_ad_width]x[m_ad_height]&t=[m_timestamp]"))
        }
        val view = View(activity)
        var clicks = 0
        bound(ad, view).setClickListener { clicks++ }
        val before = System.currentTimeMillis() / 1000
        tap(view)

        val track = requests(1).single()
        // Down 10,20, up 30,40, [r_up_x] 30 here, size 200x100, then t as the time in seconds.
        assertTrue(track, track.startsWith("/track?d=10,20&u=30,40&r=30&s=200x100&t="))
        assertTrue(track.substringAfter("t=").toLong() in before..before + 5)
        assertEquals("https://ad.test/land?d=10,20&w=200", ad.clickUrl)
        // The status comes before onAdClick.
        assertEquals(listOf("status 3 0 4", "click"), heard)

        tap(view)
        // The second tap still reaches the click listener but is not reported again: heard stays
        // at two, and no request follows.
        assertEquals(2, clicks)
        assertEquals(2, heard.size)
        noMoreRequests()

        val silentView = View(activity)
        // setReportEnabled(false) keeps even the first tap from sending its tracking.
        bound(ad(5).apply { clickTrackings = mutableListOf(url("/track")) }, silentView).setReportEnabled(false)
        tap(silentView)
        noMoreRequests()
    }

    @Test
    fun landingPageActionsOpenTheDetailsPageOrTheBrowser() {
        // A SplashAdView that records pause, so the test sees that opening the details page pauses
        // it.
        val splash = object : SplashAdView(activity) {
            var paused = false
            override fun pause() { paused = true }
        }
        tapped(ad(0, "https://ad.test/land"), splash)
        assertTrue(splash.paused)
        val details = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ComponentName(activity, SSPAdDetailsActivity::class.java), details.intent.component)
        assertEquals("https://ad.test/land", details.intent.getStringExtra(SSPAdDetailsActivity.URL))
        assertEquals("ad1", (details.intent.getSerializableExtra(SSPAdDetailsActivity.AD_INFO) as AdInfo).adId)
        // Started for a result with request code 100, carrying the click URL and the AdInfo.
        assertEquals(100, details.requestCode)

        // Action 98 opens the browser on the part after #url=.
        tapped(ad(98, "https://ad.test/x#url=https://shop.test/item"))
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(Uri.parse("https://shop.test/item"), browser.data)

        // Action 1 with a #url= part opens the details page on the whole click URL.
        tapped(ad(1, "https://ad.test/x#url=item"))
        assertEquals("https://ad.test/x#url=item", shadowOf(activity).nextStartedActivityForResult.intent.getStringExtra(SSPAdDetailsActivity.URL))
    }

    @Test
    fun downloadActionDownloadsInstallsAndReportsEachStep() {
        // One tracking URL for each of events 5 to 8, each on its own path.
        val ad = ad(2, url("/app.apk")).apply { adTrackings = (5..8).map { AdTrackings(it, mutableListOf(url("/ev$it"))) } }
        val view = View(activity)
        bound(ad, view)
        tap(view)
        assertEquals("开始下载...", ShadowToast.getTextOfLatestToast())
        // A tap while the download runs only shows a different toast.
        tap(view)
        assertEquals("正在下载中...", ShadowToast.getTextOfLatestToast())

        // The download itself, then the start-download, completed and start-install trackings;
        // /ev8 waits for the package broadcast.
        assertEquals(setOf("/app.apk", "/ev5", "/ev6", "/ev7"), requests(4))
        assertEquals("APK", File(activity.filesDir, "downloads/app.apk").readText())
        val install = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The installer gets the ApkProvider URI for app.apk, with the APK type.
        assertEquals(Uri.parse("content://app.mjf.app.apkprovider/app.apk"), install.data)

        // The install receiver hears this broadcast and reports /ev8 and installed.
        activity.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.game")))
        assertEquals(setOf("/ev8"), requests(1))
        assertEquals(listOf("status 4 0 4", "click", "download ad1", "downloaded ad1", "install ad1", "installed ad1"), heard)
        // Once installed, a tap starts the whole download again.
        tap(view)
        assertEquals("开始下载...", ShadowToast.getTextOfLatestToast())
        assertEquals(setOf("/app.apk", "/ev5", "/ev6", "/ev7"), requests(4))
    }

    @Test
    fun gdtActionFillsTheClickIdThenDownloadsTheDstlink() {
        // The escaped dollar keeps Kotlin from treating ${CLICKID} as a template. The handler
        // fills CLICKID from the Gdt reply, and __D_RX__ with 10 here.
        val tracking = url("/ev5?click=\${CLICKID}&x=__D_RX__")
        tapped(ad(99, url("/gdt")).apply { adTrackings = listOf(AdTrackings(5, mutableListOf(tracking))) })
        // The Gdt reply comes first, then its dstlink is downloaded, then the start-download
        // tracking goes out with CK9 filled in.
        assertEquals(setOf("/gdt", "/game.apk", "/ev5?click=CK9&x=10"), requests(3))
    }

    @Test
    fun aFailedDownloadOrGdtReplyGoesNoFurther() {
        val view = View(activity)
        tapped(ad(2, url("/missing.bin")), view)
        assertEquals(setOf("/missing.bin"), requests(1))
        // The 404 stops the flow after onStartDownload, with no completed or install call.
        assertEquals(listOf("status 4 0 4", "click", "download ad1"), heard)
        assertTrue(ShadowLog.getLogsForTag(LogUtil.TAG).any { it.msg.endsWith("fail: HTTP 404") })
        // A failed download leaves the ad ready to start again, so the next tap shows the start
        // toast and fetches again.
        tap(view)
        assertEquals("开始下载...", ShadowToast.getTextOfLatestToast())
        assertEquals(setOf("/missing.bin"), requests(1))

        // ret 1 ends the Gdt path without a download.
        tapped(ad(99, url("/gdt-fail")))
        assertEquals(setOf("/gdt-fail"), requests(1))
        noMoreRequests()
    }

    @Test
    fun aDeepLinkStartsTheAppThatResolvesItElseReportsNotFound() {
        val game = ComponentName("com.game", "com.game.Main")
        val packages = shadowOf(activity.packageManager)
        // Registers an Activity that resolves game: links, so the first deep link finds an app.
        packages.addActivityIfNotPresent(game)
        packages.addIntentFilterForActivity(game, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("game")
        })
        fun deepLinked(link: String) = ad(0).apply {
            deepLink = link
            deepLinkStartTrackings = listOf(url("/dl-start"))
            deepLinkSuccessTrackings = listOf(url("/dl-ok"))
            deepLinkFailTrackings = listOf(url("/dl-fail"))
            appStartTrackings = listOf(url("/app-start"))
            appNotFoundTrackings = listOf(url("/not-found"))
        }

        tapped(deepLinked("game://open?x=[down_x]"))
        // A resolved link reports start, app start and success, and the started Intent carries the
        // filled macro x=10.
        assertEquals(setOf("/dl-start", "/app-start", "/dl-ok"), requests(3))
        assertEquals(Uri.parse("game://open?x=10"), shadowOf(activity).nextStartedActivity.data)

        tapped(deepLinked("nogame://open"))
        // No app takes nogame:, so the handler reports not found and failure and starts nothing.
        assertEquals(setOf("/dl-start", "/not-found", "/dl-fail"), requests(3))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun withoutNetworkATapOnlyLogs() {
        // With no active network the tap is neither reported nor acted on, only logged.
        shadowOf(activity.application.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        tapped(ad(0, "https://ad.test/land").apply { clickTrackings = mutableListOf(url("/track")) })
        assertTrue(heard.isEmpty())
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        noMoreRequests()
        assertTrue(ShadowLog.getLogsForTag(LogUtil.TAG).any { it.msg == "please connect net" })
    }

    @Test
    fun afterReleaseATapDoesNothing() {
        val view = View(activity)
        // release before the tap: nothing is heard, started or sent.
        bound(ad(0, "https://ad.test/land").apply { clickTrackings = mutableListOf(url("/track")) }, view).release()
        tap(view)
        assertTrue(heard.isEmpty())
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        noMoreRequests()

        val gdtView = View(activity)
        tapped(ad(99, url("/gdt")), gdtView).release()
        // release after the tap lets the Gdt request already sent finish, but stops the download
        // it would lead to.
        assertEquals(setOf("/gdt"), requests(1))
        noMoreRequests()
    }
}
