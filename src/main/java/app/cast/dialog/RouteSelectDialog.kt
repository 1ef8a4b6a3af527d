/*
 * Shows a dialog at the bottom of the screen that lists up to four playback routes, highlights the
 * current one and reports the one tapped. The caller constructs it with a route count and the
 * current zero-based index, can attach an OnRouteSelectListener through the chaining setter, and
 * then shows it. onCreate reads the two stored values to set row visibility and colors, then wires
 * the click handlers, so each row tap passes its index on before dismissing.
 */
package app.cast.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import app.mjf.app.R

class RouteSelectDialog(mContext: Context, totalRoute:Int, curSelectRoute:Int) : Dialog(mContext , R.style.DefaultDialogStyle) {

    /**
     * Receives the zero-based index of the tapped row, from 0 for the first row to 3 for the
     * fourth.
     */
    interface OnRouteSelectListener {
        fun onRouteSelected(route: Int)
    }
    /**
     * Stays null until setOnRouteSelectListener is called; while it is null, row taps only dismiss
     * the dialog.
     */
    private var listener: OnRouteSelectListener? = null

    init {
        // Inflating at construction means the views already exist when onCreate looks them up.
        setContentView(R.layout.layout_change_play_route)
    }

    val hostContext:Context= mContext
    /**
     * totalRoute is a row count and selectedRoute a zero-based index; for example, 3 and 2 show
     * three rows and highlight the last.
     */
    val totalRoute = totalRoute
    val selectedRoute = curSelectRoute


    //弹出软键盘
    fun toggleKeyboard() {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE)
                as InputMethodManager).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
            0)
    }

    /**
     * Returns this, so the call can be chained between construction and show().
     */
    fun setOnRouteSelectListener(onRouteSelectListener: OnRouteSelectListener): RouteSelectDialog {
        listener = onRouteSelectListener
        return this
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Outside taps do not close the dialog, leaving the close icon or a row tap as the way
        // out.
        setCanceledOnTouchOutside(false)
        // The !! throws if the dialog has no window; full width, content height and bottom gravity
        // pin the panel to the screen's lower edge.
        val window = getWindow()!!
        val layoutParams = window.attributes
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.gravity = Gravity.BOTTOM
        window.attributes = layoutParams

        val tvRoute_one:TextView = findViewById<TextView>(cn.mahua.vod.R.id.tvRoute_one)
        val tvRoute_two:TextView= findViewById<TextView>(cn.mahua.vod.R.id.tvRoute_two)
        val tvRoute_three:TextView= findViewById<TextView>(cn.mahua.vod.R.id.tvRoute_three)
        val tvRoute_four:TextView= findViewById<TextView>(cn.mahua.vod.R.id.tvRoute_four)

        //首次先隐藏不需要显示得线路类型控件
        if(totalRoute==1){
            // Only counts 1 to 4 are handled; any other value leaves every row with the visibility
            // set in the layout.
            tvRoute_one.visibility=View.VISIBLE
            tvRoute_two.visibility=View.GONE
            tvRoute_three.visibility=View.GONE
            tvRoute_four.visibility=View.GONE

        }else if (totalRoute==2){
            tvRoute_one.visibility=View.VISIBLE
            tvRoute_two.visibility=View.VISIBLE
            tvRoute_three.visibility=View.GONE
            tvRoute_four.visibility=View.GONE
        }else if(totalRoute==3){
            tvRoute_one.visibility=View.VISIBLE
            tvRoute_two.visibility=View.VISIBLE
            tvRoute_three.visibility=View.VISIBLE
            tvRoute_four.visibility=View.GONE
        }else if (totalRoute==4){
            tvRoute_one.visibility=View.VISIBLE
            tvRoute_two.visibility=View.VISIBLE
            tvRoute_three.visibility=View.VISIBLE
            tvRoute_four.visibility=View.VISIBLE
        }

        //首次根据当前位置，判断哪个线路类型显示选中状态
        if(selectedRoute==0){
            // The selected row gets textColor3 and the rest get gray_999; an index outside 0 to 3
            // changes no color.
            tvRoute_one.setTextColor(context.resources.getColor(R.color.textColor3))
            tvRoute_two.setTextColor(context.resources.getColor(R.color.gray_999))
            tvRoute_three.setTextColor(context.resources.getColor(R.color.gray_999))
            tvRoute_four.setTextColor(context.resources.getColor(R.color.gray_999))
        }else if (selectedRoute==1){
            tvRoute_one.setTextColor(context.resources.getColor(R.color.gray_999))
            tvRoute_two.setTextColor(context.resources.getColor(R.color.textColor3))
            tvRoute_three.setTextColor(context.resources.getColor(R.color.gray_999))
            tvRoute_four.setTextColor(context.resources.getColor(R.color.gray_999))
        }else if (selectedRoute==2){
            tvRoute_one.setTextColor(context.resources.getColor(R.color.gray_999))
            tvRoute_two.setTextColor(context.resources.getColor(R.color.gray_999))
            tvRoute_three.setTextColor(context.resources.getColor(R.color.textColor3))
            tvRoute_four.setTextColor(context.resources.getColor(R.color.gray_999))
        }else if (selectedRoute==3){
            tvRoute_one.setTextColor(context.resources.getColor(R.color.gray_999))
            tvRoute_two.setTextColor(context.resources.getColor(R.color.gray_999))
            tvRoute_three.setTextColor(context.resources.getColor(R.color.gray_999))
            tvRoute_four.setTextColor(context.resources.getColor(R.color.textColor3))
        }


        // 关闭线路窗口
        val ivClose:ImageView = findViewById<ImageView>(cn.mahua.vod.R.id.ivRouteClose)
        // The close icon dismisses the dialog without notifying the listener.
        ivClose.setOnClickListener {
            dismiss()
        }
        //选择第一个线路
        tvRoute_one.setOnClickListener {
            // The listener runs before dismiss(), while the dialog is still showing.
            listener?.onRouteSelected(0)
            dismiss()
        }
        //选择第二个线路
        tvRoute_two.setOnClickListener{
            listener?.onRouteSelected(1)
            dismiss()
        }

        //选择第三个线路
        tvRoute_three.setOnClickListener{
            listener?.onRouteSelected(2)
            dismiss()
        }

        //选择第四个线路
        tvRoute_four.setOnClickListener{
            listener?.onRouteSelected(3)
            dismiss()
        }

    }

}
