/*
 * Checks the two dialogs on a Robolectric Activity. For RouteSelectDialog: how it lays out and
 * highlights its routes, that a tap or the close icon dismisses it while a touch outside does not,
 * and its keyboard toggle. For CastScreenDialog: that it keeps its height and its theme.
 */
package app.cast.dialog

import android.app.Activity
import android.os.Looper
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import app.mjf.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DialogsTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * The four route views in order, so the list index equals the route index the listener
     * receives.
     */
    private fun routes(dialog: RouteSelectDialog) = listOf(
        cn.mahua.vod.R.id.tvRoute_one, cn.mahua.vod.R.id.tvRoute_two,
        cn.mahua.vod.R.id.tvRoute_three, cn.mahua.vod.R.id.tvRoute_four
    ).map { dialog.findViewById<TextView>(it) }

    private fun shown(total: Int, selected: Int) = RouteSelectDialog(activity, total, selected).also { it.show() }

    @Test
    fun showsAsManyRoutesAsGivenAtTheBottomWithTheSelectedOneHighlighted() {
        // With one route only the first view shows; the rest are GONE, not INVISIBLE.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE, View.GONE), routes(shown(1, 0)).map { it.visibility })

        val four = shown(4, 3)
        assertEquals(List(4) { View.VISIBLE }, routes(four).map { it.visibility })
        val gray = activity.getColor(R.color.gray_999)
        // With selected 3, only the fourth view gets textColor3 and the others get gray_999.
        assertEquals(listOf(gray, gray, gray, activity.getColor(R.color.textColor3)), routes(four).map { it.currentTextColor })
        val window = four.window!!.attributes
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, window.width)
        // The window spans the full width and sits at the bottom.
        assertEquals(Gravity.BOTTOM, window.gravity)
    }

    @Test
    fun aTapHandsTheZeroBasedIndexToTheListenerAndDismisses() {
        val picked = mutableListOf<Int>()
        val dialog = RouteSelectDialog(activity, 4, 0).setOnRouteSelectListener(object : RouteSelectDialog.OnRouteSelectListener {
            override fun onRouteSelected(route: Int) {
                picked += route
            }
        })
        dialog.show()
        routes(dialog)[3].performClick()
        // The fourth view gives 3, counted from zero, and the tap also dismisses.
        assertEquals(listOf(3), picked)
        assertFalse(dialog.isShowing)

        val withoutListener = shown(2, 1)
        routes(withoutListener)[1].performClick()
        // With no listener set, a tap still dismisses.
        assertFalse(withoutListener.isShowing)
    }

    @Test
    fun closesWithTheCloseIconButNotWithATouchOutside() {
        val dialog = shown(2, 0)
        // At -500,-500 the UP lies outside the dialog.
        val outside = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, -500f, -500f, 0)
        dialog.onTouchEvent(outside)
        // Runs anything the touch posted before checking that the dialog still shows.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(dialog.isShowing)

        dialog.findViewById<ImageView>(cn.mahua.vod.R.id.ivRouteClose).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun togglesTheSoftKeyboard() {
        val dialog = shown(1, 0)
        val inputMethod = shadowOf(activity.getSystemService(InputMethodManager::class.java))
        // Two toggles: the first shows the soft keyboard, the second hides it.
        dialog.toggleKeyboard()
        assertTrue(inputMethod.isSoftInputVisible)
        dialog.toggleKeyboard()
        assertFalse(inputMethod.isSoftInputVisible)
    }

    @Test
    fun castScreenDialogShowsWithItsThemeAndKeepsTheHeight() {
        val dialog = CastScreenDialog(activity, 480)
        dialog.show()
        assertTrue(dialog.isShowing)
        // The height passed in is read back unchanged.
        assertEquals(480, dialog.height)
        // CastScreenDialogStyle turns off the dim that the parent dialog theme sets.
        val styled = dialog.context.obtainStyledAttributes(intArrayOf(android.R.attr.backgroundDimEnabled))
        assertFalse(styled.getBoolean(0, true))
        styled.recycle()
    }
}
