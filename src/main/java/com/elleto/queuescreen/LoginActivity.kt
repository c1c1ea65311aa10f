/*
 * Signs the screen device in to the queue server and stores the connection settings it returns for
 * MainActivity. doLogin checks the input on the UI thread, then runs the HTTP call on a plain
 * background thread. Every outcome comes back through runOnUiThread, either to fail or to the
 * success branch. On success the server's data object is remapped into one JSON string under
 * mqtt_config in queue_prefs, and MainActivity starts in a cleared task.
 */
package com.elleto.queuescreen

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/** 登录服务器地址，可用 JVM 系统属性 queuescreen.base_url 指向本机 */
private val BASE_URL = System.getProperty("queuescreen.base_url", "https://api.queuescreen.example")

class LoginActivity : AppCompatActivity() {

    private lateinit var etUsername: EditText
    private lateinit var etPassword: EditText
    private lateinit var btnLogin: Button
    private lateinit var tvError: TextView
    private lateinit var progress: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        etUsername = findViewById(R.id.et_username)
        etPassword = findViewById(R.id.et_password)
        btnLogin = findViewById(R.id.btn_login)
        tvError = findViewById(R.id.tv_error)
        progress = findViewById(R.id.progress)

        btnLogin.setOnClickListener { doLogin() }

        // 显示上次崩溃信息
        CrashApp.readCrash(this)?.let { info ->
            tvError.text = "上次启动发生崩溃：\n$info"
            tvError.visibility = View.VISIBLE
            // Clearing right after display means the report appears on one launch only.
            CrashApp.clearCrash(this)
        }

        // 软键盘的 Go / Done 键直接登录
        etPassword.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
                // Returning true consumes the editor action so the keyboard's default handling
                // does not also run.
                doLogin()
                true
            } else false
        }
    }

    private fun doLogin() {
        val username = etUsername.text.toString().trim()
        // Both fields are trimmed, so input made only of whitespace counts as empty for the checks
        // below.
        val password = etPassword.text.toString().trim()

        if (TextUtils.isEmpty(username)) { showError("请输入账号"); return }
        if (TextUtils.isEmpty(password)) { showError("请输入密码"); return }

        // Disabling the button stops a second tap from starting a parallel login while this one
        // runs.
        setLoading(true)
        tvError.visibility = View.GONE

        Thread {
            try {
                val url = "$BASE_URL/line/LineApi.login"
                // The body is built by string templating, so user values must pass through
                // jsonEscape to keep the JSON well formed.
                val body = """{"username":"${jsonEscape(username)}","password":"${jsonEscape(password)}","client_type":"screen"}"""
                val (resp, code) = httpPost(url, body)

                Log.d("LoginActivity", "Login response code: $code")

                // For a non-2xx status the body read from the error stream is never parsed; only
                // the status code is shown.
                if (code !in 200..299) {
                    runOnUiThread { fail("网络错误($code)") }
                    return@Thread
                }

                // JSONObject throws on a body that is not JSON, and the catch below reports that
                // as a network error.
                val json = JSONObject(resp)
                // A missing code field becomes -1 and is handled like any nonzero server error
                // code.
                val respCode = json.optInt("code", -1)
                if (respCode != 0) {
                    val msg = json.optString("msg", "登录失败")
                    runOnUiThread { fail(msg) }
                    return@Thread
                }

                val data = json.optJSONObject("data") ?: run {
                    runOnUiThread { fail("返回数据异常") }
                    return@Thread
                }

                // 组装配置
                val cfg = JSONObject().apply {
                    put("token", data.optString("token"))
                    put("client_id", data.optString("client_id"))
                    put("device_name", data.optString("name"))
                    put("company_name", data.optString("company_name"))
                    val rawBroker = data.optString("mqtt_broker")
                    put("broker", if (rawBroker.isNotBlank()) rawBroker
                        else data.optString("broker", "tcp://broker.emqx.io:1883"))
                    val rawTopic = data.optString("topic")
                    put("topic", if (rawTopic.isNotBlank()) rawTopic
                        else data.optString("mqtt_topic", "queuescreen"))
                    val rawUser = data.optString("mqtt_username")
                    // The username and password fallbacks have no default, so an empty string is
                    // stored when both keys are missing.
                    put("username", if (rawUser.isNotBlank()) rawUser else data.optString("mqtt_user"))
                    val rawPass = data.optString("mqtt_password")
                    put("password", if (rawPass.isNotBlank()) rawPass else data.optString("mqtt_pass"))
                    // TTS API Key
                    put("tts_api_key", data.optString("tts_api_key"))
                    put("tts_secret_key", data.optString("tts_secret_key"))
                    put("base_url", BASE_URL)
                }

                // 保存配置
                getSharedPreferences("queue_prefs", Context.MODE_PRIVATE).edit()
                    .putString("mqtt_config", cfg.toString()).apply()

                // apply updates the in-memory preferences at once, so MainActivity in this process
                // can read the config even before the disk write finishes.
                runOnUiThread {
                    setLoading(false)
                    // 登录成功后不让用户返回登录页
                    startActivity(Intent(this, MainActivity::class.java).apply {
                        // CLEAR_TASK takes effect only together with NEW_TASK; it finishes every
                        // activity in the existing task before MainActivity starts.
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    })
                    finish()
                }
            } catch (e: Exception) {
                // Any exception lands here, including timeouts, I/O errors and JSON parsing
                // errors, and its message is shown.
                Log.e("LoginActivity", "Login error", e)
                runOnUiThread { fail("网络错误: ${e.message}") }
            }
        }.start()
    }

    private fun fail(msg: String) {
        setLoading(false)
        showError(msg)
    }

    private fun showError(msg: String) {
        tvError.text = msg
        tvError.visibility = View.VISIBLE
    }

    private fun setLoading(on: Boolean) {
        btnLogin.isEnabled = !on
        btnLogin.text = if (on) "登录中..." else "登  录"
        progress.visibility = if (on) View.VISIBLE else View.GONE
    }

    // Backslashes are escaped first so that the backslashes added for quotes are not doubled
    // again; for example, a"b\c becomes a\"b\\c.
    private fun jsonEscape(s: String): String = s
        .replace("\\", "\\\\")
        .replace("\"", "\\\"")

    private fun httpPost(url: String, body: String): Pair<String, Int> {
        val conn = URL(url).openConnection() as HttpURLConnection
        try {
            conn.requestMethod = "POST"
            conn.connectTimeout = 15000
            conn.readTimeout = 15000
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            conn.outputStream.write(body.toByteArray(Charsets.UTF_8))
            conn.outputStream.flush()
            val code = conn.responseCode
            // For an error status getInputStream throws, so when errorStream is null the exception
            // reaches doLogin's catch.
            val stream = if (code in 200..299) conn.inputStream else (conn.errorStream ?: conn.inputStream)
            // 逐行读取并直接拼接（不保留换行）
            val text = BufferedReader(InputStreamReader(stream, Charsets.UTF_8)).use { reader ->
                buildString { reader.forEachLine { append(it) } }
            }
            // The body is fully read before the finally block disconnects, so the caller never
            // holds an open stream.
            return Pair(text, code)
        } finally {
            conn.disconnect()
        }
    }
}
