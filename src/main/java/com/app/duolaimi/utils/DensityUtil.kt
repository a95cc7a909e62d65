package com.app.duolaimi.utils

import android.content.res.Resources

/**
 * 尺寸换算工具，按系统的屏幕密度计算，无需 Context
 */
object DensityUtil {

    /** dp 转 px，四舍五入 */
    fun dp2px(dpValue: Float): Int = (dpValue * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    /** 屏幕宽度（px） */
    fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels
}
