/*
 * Gives the tests real network peers on the loopback interface: TestHttp answers HTTP requests
 * from a per-path table, and Mosquitto runs a broker process and publishes to it. waitFor is the
 * polling loop the tests use to let background work and main-looper posts finish.
 */
package com.elleto.queuescreen

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.robolectric.Shadows.shadowOf

/** Test helper: an HTTP server on 127.0.0.1 whose answers the tests set per path; logs each request. */
class TestHttp : Closeable {
    val routes = ConcurrentHashMap<String, Pair<Int, ByteArray>>()
    val requests = ConcurrentLinkedQueue<String>()
    @Volatile var delayMs = 0L
    /**
     * Port 0 lets the system pick a free port; url reads it back after start.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            requests.add(ex.requestURI.path + " " + ex.requestBody.readBytes().toString(Charsets.UTF_8))
            // Paths not in routes get 404, and an empty body is sent with length -1, meaning no
            // response body.
            val (code, body) = routes[ex.requestURI.path] ?: (404 to ByteArray(0))
            // delayMs holds back every response and is used to keep a download in flight.
            Thread.sleep(delayMs)
            ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        start()
    }
    val url = "http://127.0.0.1:${server.address.port}"

    fun answer(path: String, body: String, code: Int = 200) { routes[path] = code to body.toByteArray() }

    override fun close() = server.stop(0)
}

/** Test helper: Debian's mosquitto on a free loopback port, and a publisher. */
class Mosquitto : Closeable {
    /**
     * A free port is found by briefly binding to port 0; the broker then binds that port itself.
     */
    private val port = ServerSocket(0).use { it.localPort }
    private val conf = File.createTempFile("mosquitto", ".conf").apply {
        writeText("listener $port 127.0.0.1\nallow_anonymous true\n")
    }
    private val process = ProcessBuilder("/usr/sbin/mosquitto", "-c", conf.path)
        .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
    val url = "tcp://127.0.0.1:$port"

    init {
        // The broker counts as ready once a plain TCP connection to its port succeeds.
        waitFor("mosquitto on $port") { runCatching { Socket("127.0.0.1", port).close() }.isSuccess }
    }

    fun publish(topic: String, text: String) {
        // Each publish connects a fresh synchronous client, sends at QoS 1 without retain and then
        // disconnects.
        MqttClient(url, MqttClient.generateClientId(), MemoryPersistence()).apply {
            connect()
            publish(topic, text.toByteArray(), 1, false)
            disconnect()
            close()
        }
    }

    override fun close() {
        process.destroy()
        conf.delete()
    }
}

/** Runs the main looper until [done] holds, for at most ten seconds. */
fun waitFor(what: String, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        // Idling the main looper each round runs posted UI work such as runOnUiThread blocks;
        // after ten seconds check throws with the awaited description.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        Thread.sleep(20)
    }
}
