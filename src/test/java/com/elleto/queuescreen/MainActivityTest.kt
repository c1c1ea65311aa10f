/*
 * Runs MainActivity against a real mosquitto broker started for each test, with the config saved
 * in preferences before the activity is built. Messages are published to hall/1 from a separate
 * client. Each test runs the main looper until the screen shows the expected text, so the
 * UI-thread posts from the MQTT callbacks get to run. Audio comes from a TestHttp server, and
 * ShadowMediaPlayer is given fixed media info so playback can go ahead.
 */
package com.elleto.queuescreen

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    private val prefs = context.getSharedPreferences("queue_prefs", Context.MODE_PRIVATE)
    private lateinit var broker: Mosquitto
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()

    @Before
    fun start() {
        broker = Mosquitto()
        prefs.edit().putString("mqtt_config", JSONObject().put("broker", broker.url).put("topic", "hall/1")
            .put("client_id", "screen-1").put("device_name", "大厅一号屏").put("company_name", "政务服务中心").toString())
            .commit()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Every test starts only after the subscription has succeeded, so no published message is
        // missed.
        waitFor("connected") { text(R.id.tv_status) == "已连接" }
    }

    @After
    fun stop() {
        controller.close()
        broker.close()
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Robolectric does not lay views out by itself, so the RecyclerView is measured and laid out
     * to create its row views.
     */
    private fun rows(id: Int): List<View> = activity.findViewById<RecyclerView>(id).let { rv ->
        rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
        (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    @Test
    fun showsConfigAndConnection() {
        assertEquals("政务服务中心", text(R.id.tv_title))
        assertEquals("大厅一号屏  ${broker.url}  hall/1", text(R.id.tv_broker_info))
        assertEquals(R.drawable.bg_dot_green, shadowOf(activity.findViewById<View>(R.id.dot_status).background).createdFromResId)
        assertEquals("v1.0.0", text(R.id.tv_version))
        // Stopping the broker makes the client lose the connection, which turns the status text
        // and dot back to disconnected.
        broker.close()
        waitFor("disconnected") { text(R.id.tv_status) == "未连接" }
        assertEquals(R.drawable.bg_dot_red, shadowOf(activity.findViewById<View>(R.id.dot_status).background).createdFromResId)
    }

    @Test
    fun callShowsNumberHistoryCountsAndPlaysAudio() {
        TestHttp().use { audio ->
            audio.routes["/a012.mp3"] = 200 to ByteArray(64)
            ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(1000, 0) }
            // A012 is waiting before it is called, so after the call one person is still waiting
            // and the history holds one call.
            broker.publish("hall/1", """{"type":"queue","list":[{"number":"A012","window":"3号窗口"},{"number":"A013","window":"3号窗口"}]}""")
            broker.publish("hall/1", """{"type":"call","number":"A012","window":"3号窗口","text":"请A012号到3号窗口","audio_url":"${audio.url}/a012.mp3"}""")
            waitFor("call shown") { text(R.id.tv_current_number) == "A012" }
            assertEquals("3号窗口", text(R.id.tv_current_window))
            assertEquals("请A012号到3号窗口", text(R.id.tv_call_hint))
            assertEquals("叫号记录 (1)", text(R.id.tv_history_count))
            assertEquals("今日叫号 1", text(R.id.tv_today_count))
            assertEquals("共 1 人等候", text(R.id.tv_queue_count))
            assertEquals(View.GONE, activity.findViewById<View>(R.id.empty_history_layout).visibility)
            assertEquals("A012", rows(R.id.rv_history).single().findViewById<TextView>(R.id.tv_number).text.toString())
            waitFor("audio fetched") { audio.requests.any { it.startsWith("/a012.mp3") } }
        }
    }

    @Test
    fun newerCallReplacesAudioStillDownloading() {
        TestHttp().use { audio ->
            audio.routes["/a.mp3"] = 200 to ByteArray(64) { 1 }
            audio.routes["/b.mp3"] = 200 to ByteArray(64) { 2 }
            audio.delayMs = 500
            // The 500 ms server delay keeps the first clip downloading when the second call
            // arrives, and the long media duration keeps playback from finishing during the test.
            ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(60_000, 0) }
            broker.publish("hall/1", """{"type":"call","number":"A012","window":"3号窗口","audio_url":"${audio.url}/a.mp3"}""")
            broker.publish("hall/1", """{"type":"call","number":"A013","window":"3号窗口","audio_url":"${audio.url}/b.mp3"}""")
            waitFor("both downloads done") {
                // Done when both audio requests have been made and no thread is running
                // TtsQueuePlayer code, so no download is still writing to the cache.
                audio.requests.size == 2 && Thread.getAllStackTraces().values.none { stack ->
                    stack.any { it.className.startsWith(TtsQueuePlayer::class.java.name) } }
            }
            shadowOf(Looper.getMainLooper()).idle()
            val clips = context.cacheDir.listFiles { f -> f.name.startsWith("qs_tts_") }!!
            // Only one cached clip is left, and it holds the second file's bytes, so the older
            // download's clip did not survive.
            assertEquals(listOf(2.toByte()), clips.map { it.readBytes().distinct().single() })
        }
    }

    @Test
    fun queueFillsWaitingList() {
        val now = System.currentTimeMillis()
        // The entries are 10 and 20 minutes old, so the average wait shows as 15 minutes.
        broker.publish("hall/1", """{"type":"queue","list":[{"number":"A013","window":"3号窗口","timestamp":${now - 600_000}},""" +
            """{"number":"A014","window":"4号窗口","customer":"张女士","timestamp":${now - 1_200_000}}]}""")
        waitFor("queue shown") { text(R.id.tv_queue_count) == "共 2 人等候" }
        assertEquals("平均等待 15 分钟", text(R.id.tv_avg_wait))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_empty_waiting).visibility)
        val (first, second) = rows(R.id.rv_waiting)
        // Only the first waiting row shows the red dot, indexes read like 2., and a row with a
        // customer shows the customer name instead of the number.
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.dot_red).visibility)
        assertEquals(View.GONE, second.findViewById<View>(R.id.dot_red).visibility)
        assertEquals("2.", second.findViewById<TextView>(R.id.tv_index).text.toString())
        assertEquals("张女士", second.findViewById<TextView>(R.id.tv_number).text.toString())
    }

    @Test
    fun badMessagesAreIgnored() {
        broker.publish("hall/1", "not json")
        broker.publish("hall/1", """{"type":"notice","number":"B001"}""")
        // The history count of 1 shows that the non-JSON and unknown-type messages added nothing.
        broker.publish("hall/1", """{"type":"call","number":"A020","window":"1号窗口"}""")
        waitFor("later call shown") { text(R.id.tv_current_number) == "A020" }
        assertEquals("叫号记录 (1)", text(R.id.tv_history_count))
    }

    @Test
    fun logoutClearsConfigAndOpensLogin() {
        activity.findViewById<View>(R.id.btn_logout).performClick()
        assertNull(prefs.getString("mqtt_config", null))
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withoutConfigOpensLogin() {
        // With no saved config, the activity opens login and finishes instead of connecting.
        prefs.edit().clear().commit()
        val second = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(LoginActivity::class.java.name, shadowOf(second).nextStartedActivity.component!!.className)
        assertTrue(second.isFinishing)
    }
}
