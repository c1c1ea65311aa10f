/*
 * Holds the server's version file and parses it leniently: parse returns null instead of throwing
 * when the body is not JSON, lacks versionCode or has a blank apk, and missing text fields become
 * empty strings while a missing size becomes 0.
 */
package com.elleto.queuescreen

import org.json.JSONObject

/**
 * 服务器版本文件：{"versionCode":2,"versionName":"1.1.0","notes":"...","apk":"http://.../app.apk","size":12345,"md5":"<hex>"}
 */
data class AppVersion(
    val versionCode: Int,
    val versionName: String,
    val notes: String,
    val apk: String,
    val size: Int,
    val md5: String
) {
    companion object {
        /** 解析版本文件；不是 JSON、缺 versionCode 或 apk 时返回 null */
        fun parse(body: String): AppVersion? = try {
            val j = JSONObject(body)
            val apk = j.optString("apk")
            if (!j.has("versionCode") || apk.isBlank()) null
            else AppVersion(j.getInt("versionCode"), j.optString("versionName"), j.optString("notes"),
                apk, j.optInt("size"), j.optString("md5"))
        } catch (_: Exception) { null }
    }
}
