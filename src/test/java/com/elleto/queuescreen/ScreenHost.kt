package com.elleto.queuescreen

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The app's start here (Robolectric has no launcher; not part of the test suite): does what the device
 * and the person do. Builds LoginActivity under CrashApp, types -Dscreen.user / -Dscreen.password,
 * presses the button, opens each activity that the app starts, and runs the main looper for
 * -Dscreen.seconds, printing the screen's texts whenever they change.
 */
@RunWith(RobolectricTestRunner::class)
class ScreenHost {
    @Test
    fun run() {
        var activity: Activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<TextView>(R.id.et_username).text = System.getProperty("screen.user", "")
        activity.findViewById<TextView>(R.id.et_password).text = System.getProperty("screen.password", "")
        activity.findViewById<View>(R.id.btn_login).performClick()
        val end = System.currentTimeMillis() + 1000 * System.getProperty("screen.seconds", "60").toLong()
        var shown = emptyList<Pair<Int, String>>()
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            shadowOf(activity).nextStartedActivity?.let {
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(it.component!!.className) as Class<Activity>
                activity = Robolectric.buildActivity(type, it).setup().get()
            }
            val texts = texts(activity.window.decorView)
            // The clock alone changing each second does not print the screen again.
            if (texts.filter { it.first != R.id.tv_datetime } != shown.filter { it.first != R.id.tv_datetime }) {
                println("---- ${activity.javaClass.simpleName}\n" + texts.joinToString("\n") { it.second })
            }
            shown = texts
            Thread.sleep(100)
        }
    }

    private fun texts(view: View): List<Pair<Int, String>> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is RecyclerView -> {
            view.measure(0, 0)
            view.layout(0, 0, 1000, 2000)
            (0 until view.childCount).map { i -> texts(view.getChildAt(i)).joinToString("  ") { it.second } }
                .map { view.id to it }
        }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOf(view.id to (view.transformationMethod?.getTransformation(view.text, view) ?: view.text).toString())
        else -> emptyList()
    }
}
