/*
 * Immutable settings bundle in which every field has a default; only broker and topic start
 * non-empty, all others empty.
 */
package com.elleto.queuescreen

data class MqttConfig(
    val broker: String = "tcp://broker.emqx.io:1883",
    val topic: String = "queuescreen",
    val username: String = "",
    val password: String = "",
    val clientId: String = "",
    val token: String = "",
    val deviceName: String = "",
    val ttsApiKey: String = "",
    val ttsSecretKey: String = "",
    val baseUrl: String = ""
)
