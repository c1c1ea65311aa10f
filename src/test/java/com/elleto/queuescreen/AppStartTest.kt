/*
 * Checks that the application object is CrashApp, that exactly one activity answers the launcher
 * intent and that it is LoginActivity, and that launching it this way shows the username and
 * password fields and the login button.
 */
package com.elleto.queuescreen

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun launcherOpensLoginUnderCrashApp() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is CrashApp)
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // single throws if no launcher activity or more than one is declared.
        val info = app.packageManager.queryIntentActivities(launcher, 0).single().activityInfo
        assertEquals(LoginActivity::class.java.name, info.name)

        val activity = Robolectric.buildActivity(LoginActivity::class.java, launcher.setClassName(app, info.name)).setup().get()
        assertEquals(View.VISIBLE, activity.findViewById<EditText>(R.id.et_username).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<EditText>(R.id.et_password).visibility)
        assertEquals("登  录", activity.findViewById<Button>(R.id.btn_login).text.toString())
    }
}
