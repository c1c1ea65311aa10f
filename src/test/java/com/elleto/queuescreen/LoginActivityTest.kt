/*
 * Drives LoginActivity against a local TestHttp server: each test fills in the username and
 * password fields, clicks login and runs the main looper until the screen reacts. The tests cover
 * a successful sign-in that stores the MQTT config and opens MainActivity, input and server errors
 * shown in the error text, and crash reports from CrashApp.
 */
package com.elleto.queuescreen

import android.content.Context
import android.view.View
import android.widget.TextView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    companion object {
        // LoginActivity reads its base URL once, so one server serves every test here.
        val server = TestHttp().also { System.setProperty("queuescreen.base_url", it.url) }
    }

    private val context = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    private val error get() = activity.findViewById<TextView>(R.id.tv_error)

    private fun signIn(user: String, password: String) {
        activity.findViewById<TextView>(R.id.et_username).text = user
        activity.findViewById<TextView>(R.id.et_password).text = password
        activity.findViewById<View>(R.id.btn_login).performClick()
    }

    @Test
    fun signInSavesConfigAndOpensMain() {
        server.answer("/line/LineApi.login", """{"code":0,"data":{"token":"t-1","client_id":"screen-1","name":"大厅一号屏",
            "company_name":"政务服务中心","mqtt_broker":"tcp://127.0.0.1:1883","topic":"hall/1","mqtt_username":"u1",
            "mqtt_password":"p1","tts_api_key":"k","tts_secret_key":"s"}}""")
        // The username is padded with spaces; the request body checked below shows it trimmed to
        // hall, with client_type screen added.
        signIn(" hall ", "secret")
        waitFor("main opened") { activity.isFinishing }
        assertTrue(server.requests.last().endsWith("""{"username":"hall","password":"secret","client_type":"screen"}"""))
        val cfg = JSONObject(context.getSharedPreferences("queue_prefs", Context.MODE_PRIVATE).getString("mqtt_config", null)!!)
        // The login reply's mqtt_broker, mqtt_username and mqtt_password are stored as broker,
        // username and password, and base_url is the server the login went to.
        assertEquals("tcp://127.0.0.1:1883 hall/1 u1 p1 t-1 screen-1 ${server.url}",
            listOf("broker", "topic", "username", "password", "token", "client_id", "base_url").joinToString(" ") { cfg.getString(it) })
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun errorsAreShown() {
        signIn(" ", "secret")
        assertEquals("请输入账号", error.text.toString())
        signIn("hall", "")
        assertEquals("请输入密码", error.text.toString())
        // Each server case expects its own message: a non-200 status shows its code, a non-zero
        // code shows the server's msg, and code 0 without data counts as bad data. Waiting until
        // the button is enabled again shows the request has finished.
        for ((status, body, shown) in listOf(
            Triple(500, "oops", "网络错误(500)"),
            Triple(200, """{"code":1,"msg":"密码错误"}""", "密码错误"),
            Triple(200, """{"code":0}""", "返回数据异常"))) {
            server.answer("/line/LineApi.login", body, status)
            signIn("hall", "secret")
            waitFor(shown) { error.visibility == View.VISIBLE && activity.findViewById<View>(R.id.btn_login).isEnabled }
            assertEquals(shown, error.text.toString())
        }
        // No failed attempt saves a config.
        assertNull(context.getSharedPreferences("queue_prefs", Context.MODE_PRIVATE).getString("mqtt_config", null))
    }

    @Test
    fun crashIsReportedOnce() {
        // An uncaught exception on another thread is recorded. The next LoginActivity shows it in
        // the error text and the one after shows nothing, so each crash is reported once.
        Thread { throw IllegalStateException("boom") }.apply { start(); join() }
        val next = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertTrue(next.findViewById<TextView>(R.id.tv_error).text.contains("IllegalStateException: boom"))
        val again = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals(View.GONE, again.findViewById<View>(R.id.tv_error).visibility)

        Thread { throw IllegalStateException("bang") }.apply { start(); join() }
        // showCrashToast returns true when it shows a pending crash and false once that crash has
        // been shown.
        assertTrue(CrashApp.showCrashToast(next))
        assertEquals("上次启动崩溃: java.lang.IllegalStateException: bang", ShadowToast.getTextOfLatestToast())
        assertFalse(CrashApp.showCrashToast(next))
    }
}
