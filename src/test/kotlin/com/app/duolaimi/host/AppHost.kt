package com.app.duolaimi.host

import android.content.Intent
import java.io.File
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith

/**
 * The README's start command: runs the app in its host (Robolectric), from the launcher activity,
 * against the backend stand-in, and reads from standard input what a finger would do, one line
 * each, printing the screen after each step:
 *   tap <id or text> | link <id> [n] | type <id> <text> | back | wait [ms] | scroll <list id> | swipe <pager id>
 *   | pick <image file> | screen | quit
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
                    "tap" -> app.tap(arg)
                    "type" -> arg.split(' ', limit = 2).let { app.type(it[0], it.getOrElse(1) { "" }) }
                    "back" -> app.back()
                    "wait" -> app.settle(arg.toLongOrNull() ?: 1000)
                    "scroll" -> app.scroll(arg)
                    "swipe" -> app.swipe(arg)
                    "link" -> arg.split(' ').let { app.link(it[0], it.getOrElse(1) { "0" }.toInt()) }
                    "pick" -> app.answer(Intent().setData(Gallery.add(File(arg).absoluteFile)))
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

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(AppHost::class.java)
            result.failures.forEach { println(it.trace) }
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
