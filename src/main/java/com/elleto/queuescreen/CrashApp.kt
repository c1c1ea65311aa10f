/*
 * Records uncaught exceptions in private SharedPreferences so a later launch can report them. The
 * handler installed in onCreate stores a thread label plus at most 50 stack lines through
 * saveCrash. readCrash leaves clearing to its caller, while showCrashToast clears the record
 * itself. clearCrash wipes the whole crash_prefs file.
 */
package com.elleto.queuescreen

import android.app.Application
import android.content.Context
import android.os.Looper
import android.os.Process
import android.util.Log
import android.widget.Toast
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CrashApp : Application() {
    companion object {
        const val PREFS = "crash_prefs"
        const val KEY_TRACE = "crash_trace"
        const val KEY_TIME = "crash_time"

        /** 同步写入崩溃信息到磁盘（commit 而非 apply）*/
        fun saveCrash(context: Context, trace: String) {
            // Every error is swallowed so that saving can never throw from inside the crash
            // handler.
            try {
                val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                prefs.edit()
                    .putString(KEY_TRACE, trace)
                    .putLong(KEY_TIME, System.currentTimeMillis())
                    .commit()
            } catch (e: Throwable) { }
        }

        /** 读取上次崩溃信息，无崩溃返回 null */
        fun readCrash(context: Context): String? {
            val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            val trace = prefs.getString(KEY_TRACE, null) ?: return null
            val time = prefs.getLong(KEY_TIME, 0L)
            // A missing or zero timestamp gives the unknown-time label instead of formatting epoch
            // zero.
            val timeStr = if (time > 0) {
                "崩溃时间: ${SimpleDateFormat("MM-dd HH:mm:ss", Locale.getDefault()).format(Date(time))}"
            } else "崩溃时间: 未知"
            return "$timeStr\n$trace"
        }

        /** 清除已保存的崩溃信息 */
        fun clearCrash(context: Context) {
            try {
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                    .edit().clear().commit()
            } catch (e: Throwable) { }
        }

        /** 检查是否有崩溃记录，有则弹 Toast 并清除 */
        fun showCrashToast(context: Context): Boolean {
            val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            // The summary match is case-sensitive. A trace whose second line is
            // "java.lang.IllegalStateException: x" uses that line. A trace containing only an
            // Error and no Exception falls back to its first line, which is the thread label.
            val trace = prefs.getString(KEY_TRACE, null) ?: return false
            // 摘要：优先取含 Exception 的行，否则取首行
            val summary = if (trace.isBlank()) "未知异常" else trace.lines()
                .firstOrNull { it.contains("Exception") }
                ?: trace.lines().firstOrNull()
                ?: "未知异常"
            try {
                Toast.makeText(
                    context,
                    "上次启动崩溃: $summary",
                    Toast.LENGTH_LONG
                ).show()
            } catch (_: Exception) { }
            // The record is cleared even if the toast failed to show.
            clearCrash(context)
            return true
        }
    }

    override fun onCreate() {
        super.onCreate()
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            // 捕获完整堆栈（最多前50行，防止过大）
            val sw = StringWriter()
            e.printStackTrace(PrintWriter(sw))
            val trace = sw.toString().split("\n").take(50).joinToString("\n")

            saveCrash(this, "线程: $thread\n$trace")
            // Only a crash on the main thread kills the process. A crash on a background thread is
            // saved and logged, and then the handler simply returns.
            val isMain = (thread == Looper.getMainLooper().thread)
            Log.e("CrashApp", "uncaught on ${if (isMain) "main" else "bg"} thread", e)
            if (isMain) {
                // 主线程：结束进程
                try {
                    Process.killProcess(Process.myPid())
                } catch (_: Throwable) { }
            }
            // 后台线程crash：不干预
        }
    }
}
