/*
 * Plays one text-to-speech clip at a time from a URL. Each new clip stops the current one, then a
 * background thread downloads it into a cache file and posts playback to the main looper. The
 * current player, its temp file and a generation counter are shared. Every stop increments the
 * counter, and a download plays only if the counter still matches the value it captured, so a
 * later enqueue or destroy cancels any pending download. init must run first, or downloads finish
 * but are never saved or played.
 */
package com.elleto.queuescreen

import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * TTS音频播放器
 *
 * 流程:
 * 1. init() — 保存 applicationContext
 * 2. enqueue(text, audioUrl) — 停旧播新，下载并播放
 * 3. destroy() — 停止当前播放并清理
 */
object TtsQueuePlayer {
    private const val TAG = "TtsQueuePlayer"

    /** 当前正在播放的 MediaPlayer */
    private var currentPlayer: MediaPlayer? = null
    private var currentTempFile: File? = null

    /** 每次停旧（enqueue/destroy）加一；下载完成时已变则说明已被取代，不再播放 */
    private var generation = 0

    // appContext 用于缓存目录
    private var appContext: Context? = null

    fun init(context: Context) {
        appContext = context.applicationContext
    }

    /**
     * 立即播放 TTS 音频：停止当前播放，再下载播放新的音频
     *
     * @param text 字幕文本（仅日志）
     * @param audioUrl TTS 音频 URL
     */
    fun enqueue(text: String, audioUrl: String = "") {
        // Blank URLs return early without stopping the clip that is already playing.
        if (audioUrl.isBlank()) {
            Log.d(TAG, "[Q-ENQ] audioUrl为空，跳过")
            return
        }
        Log.i(TAG, "[Q-ENQ] 立即播放: text=${text} url=${audioUrl.take(80)}")
        // 停旧播新
        stopCurrent()
        playUrl(audioUrl)
    }

    /** 停止当前播放并清理资源 */
    private fun stopCurrent() {
        // Incrementing first invalidates any download still in flight, even when no player exists
        // yet.
        generation++
        currentPlayer?.let {
            try { it.stop() } catch (_: Exception) {}
            try { it.release() } catch (_: Exception) {}
        }
        currentPlayer = null
        currentTempFile?.let { try { it.delete() } catch (_: Exception) {} }
        currentTempFile = null
    }

    /** 通过URL下载并播放TTS音频 */
    private fun playUrl(url: String) {
        Log.i(TAG, "[Q-DOWNLOAD] 开始下载: url=${url.take(80)}")
        // Captured on the caller's thread and compared again on the main thread just before
        // playback.
        val gen = generation
        Thread {
            try {
                val conn = (URL(url).openConnection() as HttpURLConnection).apply {
                    // Values are in milliseconds: 10 s to connect and 15 s for each read.
                    connectTimeout = 10000
                    readTimeout = 15000
                    instanceFollowRedirects = true
                }
                val startTime = System.currentTimeMillis()
                conn.connect()
                val connectTime = System.currentTimeMillis() - startTime
                Log.i(TAG, "[Q-DOWNLOAD] 连接耗时: ${connectTime}ms, 响应码=${conn.responseCode}")
                if (conn.responseCode == HttpURLConnection.HTTP_OK) {
                    val contentLength = conn.contentLength
                    // The whole body is read into memory before anything is written to disk.
                    val bytes = conn.inputStream.readBytes()
                    conn.disconnect()
                    val downloadTime = System.currentTimeMillis() - startTime
                    Log.i(TAG, "[Q-DOWNLOAD] 下载完成: size=${bytes.size} bytes, 耗时=${downloadTime}ms" +
                               (if (contentLength > 0) ", Content-Length=${contentLength}" else ""))
                    // Without init, the downloaded bytes are discarded silently and nothing plays.
                    val context = appContext ?: return@Thread
                    // The file goes in the app cache directory so MediaPlayer can open it by path.
                    val tmpFile = File(context.cacheDir, "qs_tts_${System.currentTimeMillis()}.mp3")
                    tmpFile.writeBytes(bytes)
                    // 主线程播放
                    Handler(Looper.getMainLooper()).post {
                        // A later stop has superseded this download, so the file is deleted
                        // instead of played.
                        if (gen != generation) { tmpFile.delete(); return@post }
                        val mp = MediaPlayer()
                        try {
                            mp.setDataSource(tmpFile.absolutePath)
                            // prepare is synchronous, so the main thread waits here while the file
                            // is parsed.
                            mp.prepare()
                            Log.i(TAG, "[Q-PLAYER] MediaPlayer prepare完成, duration=${mp.duration}ms")
                            mp.setOnCompletionListener { player ->
                                Log.i(TAG, "[Q-PLAYER] 播放完成")
                                tmpFile.delete()
                                player.release()
                                // Shared state is cleared only if this player is still the current
                                // one, so an older callback never wipes a newer clip.
                                if (currentPlayer === player) {
                                    currentPlayer = null
                                    currentTempFile = null
                                }
                            }
                            mp.setOnErrorListener { _, what, extra ->
                                Log.e(TAG, "[Q-PLAYER] 播放错误: what=$what extra=$extra")
                                try { mp.release() } catch (_: Exception) {}
                                try { tmpFile.delete() } catch (_: Exception) {}
                                if (currentPlayer === mp) {
                                    currentPlayer = null
                                    currentTempFile = null
                                }
                                // Returning true marks the error as handled, so MediaPlayer does
                                // not also call the completion listener.
                                true
                            }
                            // 记录当前播放状态，供 enqueue 停旧播新
                            currentPlayer = mp
                            currentTempFile = tmpFile
                            Log.i(TAG, "[Q-PLAYER] 开始播放")
                            mp.start()
                        } catch (e: Exception) {
                            Log.e(TAG, "[Q-PLAYER] MediaPlayer异常: ${e.message}", e)
                            mp.release()
                            tmpFile.delete()
                        }
                    }
                } else {
                    // responseMessage holds the HTTP status text, not the response body.
                    val errBody = conn.responseMessage
                    conn.disconnect()
                    Log.e(TAG, "[Q-DOWNLOAD] HTTP错误: ${conn.responseCode} $errBody")
                }
            } catch (e: Exception) {
                // Any network or file failure is only logged: nothing retries and no player state
                // changes.
                Log.e(TAG, "[Q-DOWNLOAD] 下载异常: ${e.message}", e)
            }
        }.start()
    }

    /**
     * This also cancels in-flight downloads through the generation counter, while appContext stays
     * set.
     */
    fun destroy() {
        stopCurrent()
    }
}
