package com.app.duolaimi.business.main.me

import android.content.Intent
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Job J34: promotion posters, browsed and saved to the gallery. */
@RunWith(AppRunner::class)
class PromoteTest {
    private val dir get() = File(Environment.getExternalStorageDirectory(), "duolaimi_images")

    /** The files the app asked the media scanner to index. */
    private fun scanned() = shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents
        .filter { it.action == Intent.ACTION_MEDIA_SCANNER_SCAN_FILE }.map { File(it.data!!.path!!) }

    /** Taps save and waits for the answer the user gets (a toast). */
    private fun App.save(): App {
        val shown = ShadowToast.shownToastCount()
        tap("btn_save")
        for (i in 0 until 100) { if (ShadowToast.shownToastCount() > shown) break; settle(50) }
        return this
    }

    @Test
    fun postersAreShownAndTheCurrentOneIsSavedToTheGallery() {
        grantStorage()
        val app = App().toMe().tap("ll_promote")
        assertEquals(PromoteActivity::class.java, app.top.javaClass)
        assertEquals(2, (app.view("banner") as ViewPager).adapter!!.count)
        app.swipe("banner").save()
        assertEquals("图片已保存到相册", app.lastToast())
        // by the time of the toast the copy is written whole: the stand-in's poster (a PNG)
        val saved = dir.listFiles()!!.single()
        assertTrue(saved.readBytes().copyOfRange(1, 4).contentEquals("PNG".toByteArray()))
        assertEquals(listOf(saved), scanned())
    }

    @Test
    fun aCopyThatCannotBeWrittenIsReportedAndNotScanned() {
        grantStorage()
        // a plain file stands where the folder should be, so the copy cannot be written
        dir.deleteRecursively()
        dir.writeText("")
        App().toMe().tap("ll_promote").save().let { app -> assertEquals("图片保存失败", app.lastToast()) }
        assertEquals(listOf<File>(), scanned())
    }
}
