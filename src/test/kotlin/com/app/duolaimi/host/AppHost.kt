package com.app.duolaimi.host

import android.content.ClipData
import android.content.Intent
import java.io.File
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith

/**
 * The README's start command: runs the app in its host (Robolectric), from the launcher activity,
 * against the backend stand-in, and reads from standard input what a finger would do, one line
 * each, printing the screen after each step:
 *   tap <id or text> [n] | link <id> [n] | type <id> <text> | enter <id> | set <date or time> | back | wait [ms]
 *   | scroll <list id> | swipe <pager id> | pick <image file> [<image file>...] | screen | quit
 */
@RunWith(AppRunner::class)
class AppHost {
    @Test
    fun run() {
        println("backend: ${AppRunner.backend.baseUrl()}")
        val app = App().launch()
        println(app.screen())
        val input = System.`in`.bufferedReader()
        while (true) {
            val line = input.readLine()?.trim() ?: break
            if (line.isEmpty() || line.startsWith("#")) continue
            println("> $line")
            val (cmd, arg) = line.split(' ', limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            try {
                when (cmd) {
                    "tap" -> Regex("(.+) (\\d+)").matchEntire(arg).let { m -> if (m == null) app.tap(arg) else app.tap(m.groupValues[1], m.groupValues[2].toInt()) }
                    "type" -> arg.split(' ', limit = 2).let { app.type(it[0], it.getOrElse(1) { "" }) }
                    "enter" -> app.enter(arg)
                    "set" -> app.set(arg)
                    "back" -> app.back()
                    "wait" -> app.settle(arg.toLongOrNull() ?: 1000)
                    "scroll" -> app.scroll(arg, 1)
                    "swipe" -> app.swipe(arg)
                    "link" -> arg.split(' ').let { app.link(it[0], it.getOrElse(1) { "0" }.toInt()) }
                    "pick" -> app.answer(picked(arg.split(' ').filter { it.isNotEmpty() }.map { Gallery.add(File(it).absoluteFile) }))
                    "screen" -> Unit
                    "quit" -> return
                    else -> println("unknown: $cmd")
                }
            } catch (e: Throwable) {
                println("! ${e.javaClass.simpleName}: ${e.message?.lineSequence()?.first()}")
            }
            println(app.screen())
        }
    }

    /** A picker's answer: the image chosen, or (where the user may choose several) all of them. */
    private fun picked(uris: List<android.net.Uri>): Intent = Intent().setData(uris[0]).apply {
        if (uris.size > 1) clipData = ClipData.newRawUri("", uris[0]).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(AppHost::class.java)
            result.failures.forEach { println(it.trace) }
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
