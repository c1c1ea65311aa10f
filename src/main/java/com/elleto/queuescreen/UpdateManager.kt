/*
 * Checks a remote JSON version descriptor against the installed versionCode and, if the server's
 * is higher, downloads the package and hands it to the system installer. showSettings is the entry
 * point and calls check, which runs fetch on a background thread and posts the result back through
 * mainHandler. Accepting the update leads either to the unknown-sources settings screen or to
 * downloadAndInstall, which writes a .part file, verifies it, moves it to apkFile and calls
 * install. A single fixed file name means each download replaces the previous one.
 */
package com.elleto.queuescreen

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest

/**
 * 应用自更新。
 * 在「设置」页点击【检查新版本】：读取版本文件 JSON → 比对版本号 →
 * 新版本则下载安装包（临时文件 .part 下载完成 + MD5 校验通过才安装，md5 留空则不校验）→ FileProvider 调起安装。
 */
private val VERSION_URL = System.getProperty("queuescreen.version_url", "https://updates.example/apps/queue-screen-version.json")
private const val APK_NAME = "queue-screen-update.apk"

object UpdateManager {

    /**
     * Background threads post every dialog, toast and progress change through this handler, since
     * views may only be touched on the main looper.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /** 当前应用版本名，供设置页显示 */
    fun versionName(ctx: Context): String = try {
        // Any lookup failure yields an empty string instead of an exception, so the settings
        // message can still be built.
        ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName ?: ""
    } catch (_: Exception) { "" }

    /** 当前应用版本号（versionCode） */
    fun versionCode(ctx: Context): Int = try {
        val pi = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
        // From API 28 the long versionCode is read and narrowed to Int, and older releases use the
        // int field. On failure the result is 0, so any server versionCode above 0 counts as new.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) pi.longVersionCode.toInt() else pi.versionCode
    } catch (_: Exception) { 0 }

    /** 拉取服务器版本信息，失败返回 null */
    private fun fetch(): AppVersion? = try {
        // 加时间戳绕过缓存
        val u = URL("$VERSION_URL?t=${System.currentTimeMillis()}")
        val c = (u.openConnection() as HttpURLConnection).apply {
            connectTimeout = 15000; readTimeout = 15000
        }
        // Reading inputStream throws for error statuses such as 404, and the catch turns that into
        // null. Other non-200 bodies are read and then discarded as null.
        val code = c.responseCode
        val body = c.inputStream.bufferedReader().use { it.readText() }
        c.disconnect()
        if (code == HttpURLConnection.HTTP_OK) AppVersion.parse(body) else null
    } catch (_: Exception) { null }

    /**
     * Uses app-specific external storage, falling back to internal filesDir when
     * getExternalFilesDir returns null.
     */
    private fun apkFile(ctx: Context): File =
        File(ctx.getExternalFilesDir(null) ?: ctx.filesDir, APK_NAME)

    /** 计算文件 MD5（十六进制小写） */
    private fun md5(f: File): String = try {
        val md = MessageDigest.getInstance("MD5")
        f.inputStream().use { ins ->
            val b = ByteArray(65536); var n: Int
            // read returns -1 at end of stream, which ends the loop, and each chunk of up to 64
            // KiB is fed to the digest.
            while (ins.read(b).also { n = it } >= 0) md.update(b, 0, n)
        }
        // Each byte becomes two lowercase hex digits, e.g. byte -1 formats as "ff", giving 32
        // characters. On error the result is "", which never matches a non-empty expected hash.
        md.digest().joinToString("") { "%02x".format(it) }
    } catch (_: Exception) { "" }

    /** 是否已授予「安装未知应用」权限（Android 8.0+） */
    private fun canInstall(ctx: Context): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ctx.packageManager.canRequestPackageInstalls() else true

    /** 跳到本应用的「允许安装未知来源」设置页 */
    private fun openInstallPermission(ctx: Context) {
        try {
            ctx.startActivity(
                Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${ctx.packageName}"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (_: Exception) {
            // If the per-app unknown-sources screen cannot be opened, the app details page is
            // tried instead, and a second failure is silently ignored.
            try {
                ctx.startActivity(
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:${ctx.packageName}"))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            } catch (_: Exception) {}
        }
    }

    private fun install(ctx: Context, file: File) {
        // getUriForFile throws unless a FileProvider with this authority covers the file.
        // downloadAndInstall catches that and shows a toast.
        val uri = FileProvider.getUriForFile(ctx, "${ctx.packageName}.fileprovider", file)
        val i = Intent(Intent.ACTION_VIEW)
        i.setDataAndType(uri, "application/vnd.android.package-archive")
        // The installer runs in another process and needs read access to the content URI.
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // Starting an activity from a non-Activity context requires NEW_TASK.
        if (ctx !is Activity) i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ctx.startActivity(i)
    }

    /** 设置页入口：弹出当前版本 + 检查新版本 */
    fun showSettings(activity: Activity) {
        val cur = versionName(activity)
        val code = versionCode(activity)
        val msg = "当前版本：v$cur ($code)\n\n点击「检查新版本」从服务器获取最新安装包。"
        AlertDialog.Builder(activity)
            .setTitle("设置")
            .setMessage(msg)
            .setPositiveButton("检查新版本") { _, _ -> check(activity) }
            .setNegativeButton("关闭", null)
            .show()
    }

    private fun check(activity: Activity) {
        // The dialog cannot be cancelled while fetch runs. Dismissal is wrapped in try because the
        // activity may already be gone.
        val pd = ProgressDialog(activity).apply {
            setMessage("正在检查新版本…"); setCancelable(false); show()
        }
        Thread {
            val v = fetch()
            mainHandler.post {
                try { pd.dismiss() } catch (_: Exception) {}
                if (v == null) {
                    Toast.makeText(activity, "检查失败，请检查网络", Toast.LENGTH_SHORT).show()
                    return@post
                }
                val localCode = versionCode(activity)
                // Only a strictly greater server versionCode counts as new; versionName is
                // displayed but never compared.
                val isNew = v.versionCode > localCode
                val cur = versionName(activity)
                // Server notes take precedence. Without notes, a newer version gets a prompt and
                // an up-to-date one gets nothing after the version lines.
                val msg = "当前版本：v$cur\n最新版本：v${v.versionName}\n\n" +
                        (if (v.notes.isNotEmpty()) v.notes else if (isNew) "新版本已发布，是否更新？" else "")
                val b = AlertDialog.Builder(activity)
                    .setTitle(if (isNew) "发现新版本" else "已是最新版本")
                    .setMessage(msg)
                if (isNew) b.setPositiveButton("立即更新") { _, _ ->
                    // Android 8.0+ 需先授予「允许安装未知来源」
                    if (!canInstall(activity)) {
                        // Without install permission nothing is downloaded, and the user must
                        // grant it and tap update again.
                        AlertDialog.Builder(activity)
                            .setTitle("需要授权")
                            .setMessage("请允许本应用安装未知来源应用，然后返回点击更新。")
                            .setPositiveButton("去设置") { _, _ -> openInstallPermission(activity) }
                            .setNegativeButton("取消", null)
                            .show()
                    } else downloadAndInstall(activity, v)
                }
                b.setNegativeButton("关闭", null).show()
            }
        }.start()
    }

    /** 后台下载 APK（显示进度条），完成后调起安装 */
    private fun downloadAndInstall(activity: Activity, v: AppVersion) {
        val pd = ProgressDialog(activity).apply {
            setTitle("正在下载")
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            max = 100
            setCancelable(false)
            show()
        }
        Thread {
            val dest = apkFile(activity)
            // Downloading to a .part sibling keeps a partial file from ever sitting under the
            // final name.
            val tmp = File(dest.parentFile, "$APK_NAME.part")
            var ok = false
            try {
                if (dest.exists()) dest.delete()
                val c = URL(v.apk).openConnection() as HttpURLConnection
                c.connectTimeout = 15000; c.readTimeout = 30000
                var total = c.contentLength.toLong()
                // When the server sends no Content-Length (-1), the size from the version
                // descriptor is used for progress.
                if (total <= 0) total = v.size.toLong()
                if (c.responseCode == HttpURLConnection.HTTP_OK) {
                    c.inputStream.use { ins ->
                        FileOutputStream(tmp).use { fos ->
                            val b = ByteArray(65536); var n: Int
                            var got = 0L; var lastPct = -1
                            while (ins.read(b).also { n = it } >= 0) {
                                fos.write(b, 0, n); got += n
                                // With total 2,000,000 and got 500,000 this gives 25. Values above
                                // 100 from an understated total are skipped, and only changed
                                // percentages are posted.
                                val pct = if (total > 0) (got * 100 / total).toInt() else 0
                                if (pct != lastPct && pct in 0..100) {
                                    lastPct = pct
                                    mainHandler.post { pd.progress = pct }
                                }
                            }
                            fos.flush()
                        }
                    }
                    // 校验：非 0 字节 + MD5 匹配才重命名为正式安装包
                    val md5ok = tmp.length() > 0 && (v.md5.isEmpty() || v.md5.equals(md5(tmp), true))
                    if (md5ok) {
                        if (dest.exists()) dest.delete()
                        // If renameTo returns false, the file is copied over dest and the .part
                        // file removed, reaching the same end state.
                        if (!tmp.renameTo(dest)) { tmp.copyTo(dest, true); tmp.delete() }
                        ok = true
                    }
                }
                c.disconnect()
            } catch (_: Exception) {}
            // ok stays false after any exception, a non-200 response or a failed check, so all of
            // these end in the same toast.
            mainHandler.post {
                try { pd.dismiss() } catch (_: Exception) {}
                if (!ok) {
                    Toast.makeText(activity, "下载失败或校验失败，请重试", Toast.LENGTH_SHORT).show()
                    return@post
                }
                try {
                    install(activity, dest)
                } catch (_: Exception) {
                    Toast.makeText(activity, "无法调起安装，请检查安装权限", Toast.LENGTH_LONG).show()
                }
            }
        }.start()
    }
}
