package com.app.duolaimi.business.main.me

import android.os.Environment
import androidx.viewpager.widget.ViewPager
import com.app.duolaimi.business.main.me.promote.PromoteActivity
import com.app.duolaimi.host.App
import com.app.duolaimi.host.AppRunner
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Job J34: promotion posters, browsed and saved to the gallery. */
@RunWith(AppRunner::class)
class PromoteTest {
    @Test
    fun postersAreShownAndTheCurrentOneIsSavedToTheGallery() {
        grantStorage()
        val app = App().toMe().tap("ll_promote")
        assertEquals(PromoteActivity::class.java, app.top.javaClass)
        assertEquals(2, (app.view("banner") as ViewPager).adapter!!.count)
        app.swipe("banner").tap("btn_save")
        val dir = File(Environment.getExternalStorageDirectory(), "duolaimi_images")
        for (i in 0 until 100) {
            if (app.lastToast() == "图片已保存到相册" && dir.listFiles()?.any { it.length() > 0 } == true) break
            app.settle(50)
        }
        assertEquals("图片已保存到相册", app.lastToast())
        // the copy is the stand-in's poster (a PNG)
        val saved = dir.listFiles()!!.single()
        assertTrue(saved.readBytes().copyOfRange(1, 4).contentEquals("PNG".toByteArray()))
    }
}
