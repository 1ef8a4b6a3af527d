/*
 * Runs the library's parts once, in the order a host app meets them: a route dialog is shown and
 * tapped, a cast dialog is shown, a video list is fetched from a local MockWebServer, and a tap on
 * a bound ad view sends a click tracking to that same server. Each step prints what it saw rather
 * than asserting it.
 */
package app.example

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import app.cast.dialog.CastScreenDialog
import app.cast.dialog.RouteSelectDialog
import app.click.AdClickHandler
import app.vod.api.VodApi
import com.youxiao.ssp.ad.bean.AdInfo
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import sdk.util.DeviceUtil
import java.util.concurrent.TimeUnit

/**
 * The library's one short example: the host app's part, on an Activity under Robolectric, with
 * okhttp's MockWebServer on this machine as the video and ad servers. It asserts nothing and prints
 * what happened. Run it with `mvn -q -Pexample test`.
 */
@RunWith(RobolectricTestRunner::class)
class LibraryExample {

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        // Three routes with index 1 selected; tvRoute_three is index 2, so the listener prints 2,
        // and the tap also dismisses the dialog, so the next line prints false.
        val routes = RouteSelectDialog(activity, 3, 1).setOnRouteSelectListener(object : RouteSelectDialog.OnRouteSelectListener {
            override fun onRouteSelected(route: Int) = println("RouteSelectDialog: the listener got route $route")
        })
        routes.show()
        routes.findViewById<TextView>(cn.mahua.vod.R.id.tvRoute_three).performClick()
        println("RouteSelectDialog: showing after the tap: ${routes.isShowing}")

        // The 600 passed in is kept and read back as height.
        val cast = CastScreenDialog(activity, 600)
        cast.show()
        println("CastScreenDialog: showing: ${cast.isShowing}, height ${cast.height}")

        val server = MockWebServer()
        server.start()
        // One queued reply answers the one request getVodList makes; its two empty list objects
        // make the printed item count 2.
        server.enqueue(MockResponse().setBody("""{"code":1,"msg":"ok","data":{"list":[{},{}]}}"""))
        // blockingFirst holds this thread until the reply is parsed, so the takeRequest below
        // finds the request already recorded.
        val reply = VodApi.create(server.url("/").toString()).getVodList(1, "movie", 1, 20).blockingFirst()
        val list = server.takeRequest()
        println("VodApi: the server got ${list.method} ${list.path}")
        println("VodApi: parsed code ${reply.code}, msg ${reply.msg}, ${reply.data?.list?.size} items")

        // init comes before binding so the sdk utilities have their Context when the tap is
        // handled, as the handler tests do in setUp.
        DeviceUtil.init(activity)
        val adView = View(activity)
        val ad = AdInfo().apply {
            isClickable = true
            // The handler fills [down_x] and [down_y] from the tap, so the server should see
            // down=12,34.
            clickTrackings = mutableListOf(server.url("/track?down=[down_x],[down_y]").toString())
        }
        AdClickHandler().bind(adView, ad, null)
        // A tap needs both DOWN and UP; the tracking GET then goes out on a background thread.
        adView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 12f, 34f, 0))
        adView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 12f, 34f, 0))
        // Waits at most five seconds and gives null when nothing came, hence the ?. below.
        val track = server.takeRequest(5, TimeUnit.SECONDS)
        println("AdClickHandler: the tracking server got ${track?.method} ${track?.path}")
        server.shutdown()
    }
}
