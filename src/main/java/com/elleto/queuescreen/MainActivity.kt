/*
 * Runs the queue display screen. onCreate reads the saved JSON config, or hands over to
 * LoginActivity when none is saved, then sets up the views and calls connect. Paho delivers each
 * MQTT message on its own thread, and messageArrived posts it to the UI thread, where
 * handleMessage sends call messages to onCall and queue messages to onQueue. Both change the
 * in-memory waiting and history lists and then redraw them through showWaiting and showHistory, so
 * the lists are only touched on the main thread. Logout and onDestroy share closeMqtt and both
 * stop the speech player.
 */
package com.elleto.queuescreen

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.elleto.queuescreen.databinding.ActivityMainBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.json.JSONArray
import org.json.JSONObject

/**
 * 叫号屏：读取登录保存的配置，连接 MQTT，显示当前叫号、等候队列和叫号记录，并语音播报。
 */
class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    private lateinit var config: MqttConfig
    /**
     * Set by connect and cleared by closeMqtt, so a second closeMqtt call does nothing.
     */
    private var client: MqttAsyncClient? = null
    private val handler = Handler(Looper.getMainLooper())
    private val waitingAdapter = QueueAdapter(true)
    private val historyAdapter = QueueAdapter(false)
    /**
     * Waiting numbers in the order the last queue message listed them; onCall removes a number
     * once it is called.
     */
    private val waiting = mutableListOf<QueueItem>()
    /**
     * Newest call first, since onCall inserts at index 0.
     */
    private val history = mutableListOf<CallData>()

    /**
     * Rewrites the date and time each second by posting itself again; onDestroy removes it so it
     * stops touching the views after the activity is gone.
     */
    private val clock = object : Runnable {
        override fun run() {
            binding.tvDatetime.text = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())
            handler.postDelayed(this, 1000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        TtsQueuePlayer.init(this)
        CrashApp.showCrashToast(this)

        // The config is the JSON string stored under mqtt_config. Without it the screen cannot
        // connect, so it opens the login screen and finishes before any view or MQTT setup.
        val raw = getSharedPreferences("queue_prefs", Context.MODE_PRIVATE).getString("mqtt_config", null)
        if (raw == null) {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
            return
        }
        val json = JSONObject(raw)
        // Missing broker or topic keys fall back to MqttConfig's defaults; other missing keys
        // become empty strings, which is what optString returns for absent keys.
        val defaults = MqttConfig()
        config = MqttConfig(
            broker = json.optString("broker", defaults.broker),
            topic = json.optString("topic", defaults.topic),
            username = json.optString("username"),
            password = json.optString("password"),
            clientId = json.optString("client_id"),
            token = json.optString("token"),
            deviceName = json.optString("device_name"),
            ttsApiKey = json.optString("tts_api_key"),
            ttsSecretKey = json.optString("tts_secret_key"),
            baseUrl = json.optString("base_url")
        )

        // A blank or missing company name shows the app name instead.
        binding.tvTitle.text = json.optString("company_name").ifBlank { getString(R.string.app_name) }
        binding.tvBrokerInfo.text = "${config.deviceName}  ${config.broker}  ${config.topic}"
        binding.tvVersion.text = "v${UpdateManager.versionName(this)}"
        binding.tvVersion.setOnClickListener { UpdateManager.showSettings(this) }
        binding.btnLogout.setOnClickListener { logout() }
        binding.rvWaiting.layoutManager = LinearLayoutManager(this)
        binding.rvWaiting.adapter = waitingAdapter
        binding.rvHistory.layoutManager = LinearLayoutManager(this)
        binding.rvHistory.adapter = historyAdapter
        showWaiting()
        showHistory()
        showStatus(false)
        // Calling run directly fills in the time at once and starts the one-second repost cycle.
        clock.run()
        connect()
    }

    /**
     * Creates an asynchronous client with in-memory persistence, using a generated client id when
     * none is configured. Setup errors are logged and leave the status at disconnected; connection
     * failures arrive later through the connect listener.
     */
    private fun connect() {
        try {
            val c = MqttAsyncClient(config.broker, config.clientId.ifBlank { MqttAsyncClient.generateClientId() },
                MemoryPersistence())
            client = c
            c.setCallback(object : MqttCallbackExtended {
                // Runs on every successful connect, including automatic reconnects. With a clean
                // session the broker drops the subscription each time, so it is made again here at
                // QoS 1.
                override fun connectComplete(reconnect: Boolean, serverURI: String) {
                    Log.i(TAG, "MQTT 已连接: $serverURI")
                    // 订阅成功后才显示已连接，此后的叫号都能收到
                    try {
                        c.subscribe(config.topic, 1, null, object : IMqttActionListener {
                            override fun onSuccess(asyncActionToken: IMqttToken?) { runOnUiThread { showStatus(true) } }
                            override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                                Log.e(TAG, "订阅失败", exception)
                            }
                        })
                    } catch (e: Exception) { Log.e(TAG, "订阅失败", e) }
                }

                override fun connectionLost(cause: Throwable?) {
                    Log.w(TAG, "MQTT 连接断开", cause)
                    // Paho calls this off the main thread, so the status change is posted to the
                    // UI thread; automatic reconnect then retries, and connectComplete subscribes
                    // again.
                    runOnUiThread { showStatus(false) }
                }

                override fun messageArrived(topic: String, message: MqttMessage) {
                    // Payloads are decoded as UTF-8, and all parsing happens later on the UI
                    // thread.
                    val text = String(message.payload, Charsets.UTF_8)
                    runOnUiThread { handleMessage(text) }
                }

                override fun deliveryComplete(token: IMqttDeliveryToken?) {}
            })
            val options = MqttConnectOptions().apply {
                // Automatic reconnect with a 10-second connect timeout keeps retrying after the
                // broker goes away. A blank username or password is not sent at all.
                isAutomaticReconnect = true
                isCleanSession = true
                connectionTimeout = 10
                if (config.username.isNotBlank()) userName = config.username
                if (config.password.isNotBlank()) password = config.password.toCharArray()
            }
            c.connect(options, null, object : IMqttActionListener {
                // Success is left to connectComplete, which shows connected only once the
                // subscription succeeds.
                override fun onSuccess(asyncActionToken: IMqttToken?) {}
                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    Log.e(TAG, "MQTT 连接失败", exception)
                    runOnUiThread { showStatus(false) }
                }
            })
        } catch (e: Exception) {
            Log.e(TAG, "MQTT 连接异常", e)
            showStatus(false)
        }
    }

    /**
     * Drops payloads that are not a JSON object, or whose type is neither call nor queue, after
     * logging them; nothing on screen changes for these.
     */
    private fun handleMessage(text: String) {
        val json = try { JSONObject(text) } catch (e: Exception) {
            Log.w(TAG, "消息不是 JSON，忽略: $text")
            return
        }
        when (json.optString("type")) {
            "call" -> onCall(json)
            "queue" -> onQueue(json)
            else -> Log.w(TAG, "未知消息类型，忽略: $text")
        }
    }

    /**
     * Shows the called number and window, puts the call at the top of the history, removes every
     * waiting entry with the same number, and passes the spoken text and audio URL to
     * TtsQueuePlayer. A missing timestamp means the time of arrival. Example: with A012 and A013
     * waiting, a call for A012 leaves one person waiting and one history entry.
     */
    private fun onCall(json: JSONObject) {
        val call = CallData(json.optString("number"), json.optString("window"),
            json.optLong("timestamp", System.currentTimeMillis()), json.optString("customer"))
        val text = json.optString("text")
        binding.tvCurrentNumber.text = call.number
        binding.tvCurrentWindow.text = call.window
        // With no text, the hint falls back to the calling label.
        binding.tvCallHint.text = text.ifBlank { getString(R.string.calling_label) }
        history.add(0, call)
        waiting.removeAll { it.number == call.number }
        showHistory()
        showWaiting()
        TtsQueuePlayer.enqueue(text, json.optString("audio_url"))
    }

    /**
     * Replaces the whole waiting list with the message's list; a message without a list array
     * clears it.
     */
    private fun onQueue(json: JSONObject) {
        val list = json.optJSONArray("list") ?: JSONArray()
        waiting.clear()
        for (i in 0 until list.length()) {
            val o = list.getJSONObject(i)
            waiting.add(QueueItem(o.optString("number"), o.optString("window"),
                o.optLong("timestamp", System.currentTimeMillis()), o.optString("customer")))
        }
        showWaiting()
    }

    private fun showWaiting() {
        // Positions are numbered from 1 in list order.
        waitingAdapter.submitList(waiting.mapIndexed { i, q ->
            QueueDisplayItem(i + 1, q.number, q.window, q.timestamp, q.customer)
        })
        binding.tvQueueCount.text = getString(R.string.waiting_meta, waiting.size)
        binding.tvEmptyWaiting.visibility = if (waiting.isEmpty()) View.VISIBLE else View.GONE
        val now = System.currentTimeMillis()
        // Average wait in whole minutes, by integer division of the summed ages. Example: entries
        // 10 and 20 minutes old give (600000 + 1200000) / 2 / 60000 = 15. An entry without a
        // timestamp counts from when its queue message arrived.
        val avg = if (waiting.isEmpty()) 0L else waiting.sumOf { now - it.timestamp } / waiting.size / 60000
        binding.tvAvgWait.text = getString(R.string.avg_wait, avg)
    }

    private fun showHistory() {
        historyAdapter.submitList(history.mapIndexed { i, c ->
            QueueDisplayItem(i + 1, c.number, c.window, c.timestamp, c.customer)
        })
        binding.tvHistoryCount.text = "${getString(R.string.call_history)} (${history.size})"
        binding.emptyHistoryLayout.visibility = if (history.isEmpty()) View.VISIBLE else View.GONE
        // Today's count compares yyyyMMdd strings in the device's time zone, so calls stamped
        // before midnight drop out of it once the date changes.
        val day = SimpleDateFormat("yyyyMMdd", Locale.CHINA)
        val today = day.format(Date())
        binding.tvTodayCount.text = "今日叫号 ${history.count { day.format(Date(it.timestamp)) == today }}"
    }

    private fun showStatus(connected: Boolean) {
        binding.dotStatus.setBackgroundResource(if (connected) R.drawable.bg_dot_green else R.drawable.bg_dot_red)
        binding.tvStatus.setText(if (connected) R.string.notification_connected else R.string.notification_disconnected)
    }

    private fun closeMqtt() {
        // Clearing client before closing means repeated calls from logout and onDestroy do nothing
        // further. The disconnect waits up to one second, and errors from either step are ignored.
        val c = client ?: return
        client = null
        try { c.disconnectForcibly(0, 1000) } catch (_: Exception) {}
        try { c.close(true) } catch (_: Exception) {}
    }

    private fun logout() {
        // Removing the saved config means the next MainActivity start goes straight to login.
        getSharedPreferences("queue_prefs", Context.MODE_PRIVATE).edit().remove("mqtt_config").apply()
        closeMqtt()
        TtsQueuePlayer.destroy()
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }

    override fun onDestroy() {
        handler.removeCallbacks(clock)
        closeMqtt()
        TtsQueuePlayer.destroy()
        super.onDestroy()
    }

    companion object {
        private const val TAG = "MainActivity"
    }
}
