/*
 * A dialog themed with CastScreenDialogStyle that keeps a caller-supplied height but adds no
 * behaviour of its own.
 */
package app.cast.dialog

import android.app.Dialog
import android.content.Context
import app.mjf.app.R

class CastScreenDialog(context: Context, val height: Int): Dialog(context, R.style.CastScreenDialogStyle) {

}
