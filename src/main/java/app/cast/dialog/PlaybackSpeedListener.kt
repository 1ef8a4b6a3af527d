/*
 * A single-method callback through which a speed picker reports the chosen speed as a string.
 */
package app.cast.dialog

interface PlaybackSpeedListener {
    // 速度选择回调方法
    fun onSpeedSelected(speed: String)
}
