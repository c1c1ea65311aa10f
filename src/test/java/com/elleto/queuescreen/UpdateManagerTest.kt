/*
 * Tests the update check reached by tapping the version text on MainActivity. A TestHttp server
 * serves the version file and a 4096-byte APK, and each test points the version file at that APK
 * with a chosen versionCode and MD5. check opens the settings dialog, presses its check button and
 * waits for either a new dialog or a toast.
 */
package com.elleto.queuescreen

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import java.io.File
import java.security.MessageDigest
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UpdateManagerTest {
    companion object {
        // UpdateManager reads the version file URL once, so one server serves every test here.
        val server = TestHttp().also { System.setProperty("queuescreen.version_url", "${it.url}/version.json") }
    }

    /**
     * The APK bytes count up and wrap, and md5 is their lowercase hex digest, two digits per byte.
     */
    private val apk = ByteArray(4096) { it.toByte() }
    private val md5 = MessageDigest.getInstance("MD5").digest(apk).joinToString("") { "%02x".format(it) }
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A config is committed first so that MainActivity opens instead of redirecting to login.
     */
    private val activity = context.getSharedPreferences("queue_prefs", Context.MODE_PRIVATE).edit()
        .putString("mqtt_config", """{"broker":"tcp://127.0.0.1:1","topic":"hall/1"}""").commit()
        .let { Robolectric.buildActivity(MainActivity::class.java).setup().get() }

    init {
        server.routes["/app.apk"] = 200 to apk
        // Allows package installs so the update can reach the install step.
        shadowOf(context.packageManager).setCanRequestPackageInstalls(true)
    }

    private fun version(code: Int, sum: String) =
        server.answer("/version.json", """{"versionCode":$code,"versionName":"1.$code.0","notes":"","apk":"${server.url}/app.apk","size":4096,"md5":"$sum"}""")

    /** Opens settings from the version text and presses 检查新版本; returns the answer dialog. */
    private fun check(): AlertDialog? {
        ShadowToast.reset()
        activity.findViewById<View>(R.id.tv_version).performClick()
        val settings = ShadowDialog.getLatestDialog() as AlertDialog
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("check done") {
            (ShadowDialog.getLatestDialog() as? AlertDialog ?: settings) !== settings || ShadowToast.shownToastCount() > 0
        }
        return ShadowDialog.getLatestDialog() as? AlertDialog
    }

    private fun title(d: Dialog) = d.findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text.toString()

    @Test
    fun newerVersionDownloadsAndInstalls() {
        // The test expects versionCode 2 to be newer than the installed build, and the MD5 matches
        // the served APK.
        version(2, md5)
        val found = check()!!
        assertEquals("发现新版本", title(found))
        found.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The install intent opens the downloaded file as an APK through the app's FileProvider,
        // and the file under external files matches the served bytes.
        waitFor("install") { shadowOf(activity).peekNextStartedActivity() != null }
        val install = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("com.elleto.queuescreen.fileprovider", install.data!!.authority)
        assertArrayEquals(apk, File(context.getExternalFilesDir(null), install.data!!.lastPathSegment!!).readBytes())
    }

    @Test
    fun failuresAreReported() {
        // A checksum that differs from the APK's MD5 ends in the failure toast and no install.
        version(2, "0".repeat(32))
        check()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("toast") { ShadowToast.shownToastCount() > 0 }
        assertEquals("下载失败或校验失败，请重试", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)

        version(1, md5)
        val latest = check()!!
        assertEquals("已是最新版本", title(latest))
        // For a version that is not newer, the dialog says so and hides the download button.
        assertEquals(View.GONE, latest.getButton(DialogInterface.BUTTON_POSITIVE).visibility)

        // A body that is not JSON and a missing version file, which TestHttp answers with 404,
        // both end in the check-failed toast.
        for (body in listOf("not json", null)) {
            if (body == null) server.routes.remove("/version.json") else server.answer("/version.json", body)
            check()
            assertEquals("检查失败，请检查网络", ShadowToast.getTextOfLatestToast())
        }
    }
}
