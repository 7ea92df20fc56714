/*
 * Robolectric tests drive MainActivity only through its two method channels, using the send
 * helper, and check the reply text and any activity it starts. installApk is expected to open the
 * APK through a content URI with install flags, and to answer with an error once no activity can
 * take that intent. sgfPath is expected to report the most recently delivered file, copying
 * content URIs into the external cache. An activity with no file, an unknown provider and unknown
 * method names each get a fixed reply.
 */
package com.example.yz_go_smart

import android.content.Intent
import android.net.Uri

import java.io.File

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The application context, whose filesDir holds the test files.
     */
    private val app = RuntimeEnvironment.getApplication()

    private fun start(intent: Intent) = Robolectric.buildActivity(MainActivity::class.java, intent).setup()

    /**
     * Writes the name as the content, so a later copy can be compared byte for byte.
     */
    private fun file(name: String) = File(app.filesDir, name).apply { writeText(name) }

    /**
     * The expected content URI is the provider authority, then "root", then the file's canonical
     * path.
     */
    private fun served(file: File) = "content://cn.izis.yzsmartboard.provider/root${file.canonicalPath}"

    @Test
    fun installApkStartsTheInstallerOrFails() {
        val activity = start(Intent(Intent.ACTION_MAIN)).get()
        val apk = file("app.apk")
        val arguments = mapOf("apkPath" to apk.path, "appId" to "id")
        assertEquals("success 开始安装", activity.send(INSTALL, "installApk", arguments))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(
            listOf(Intent.ACTION_VIEW, Uri.parse(served(apk)), "application/vnd.android.package-archive",
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION),
            listOf(started.action, started.data, started.type, started.flags))

        // With activity checks on, Robolectric throws ActivityNotFoundException when nothing
        // resolves the intent, so the second install has to fail.
        shadowOf(app).checkActivities(true)
        assertTrue(activity.send(INSTALL, "installApk", arguments).startsWith("error 1 安装失败 "))
    }

    @Test
    fun sgfPathReportsTheLatestFile() {
        val first = file("first.sgf")
        val controller = start(view("file://${first.path}"))
        assertEquals("success ${first.path}", controller.get().send(FILE_PATH, "sgfPath"))

        val second = file("second.sgf")
        // Delivers the second file to the running activity, which must then report it in place of
        // the first.
        controller.newIntent(view(served(second)))
        val copy = File(controller.get().send(FILE_PATH, "sgfPath").removePrefix("success "))
        // A content URI is copied into externalCacheDir, and the copy's name only has to end with
        // the source name.
        assertEquals(app.externalCacheDir, copy.parentFile)
        assertTrue(copy.name.endsWith("second.sgf"))
        assertArrayEquals(second.readBytes(), copy.readBytes())
    }

    @Test
    fun errorsAndUnknownMethods() {
        // send prints code, message and details, so the reply reads code 1 with "file not found!"
        // as both message and details.
        val notFound = "error 1 file not found! file not found!"
        val launched = start(Intent(Intent.ACTION_MAIN)).get()
        assertEquals(notFound, launched.send(FILE_PATH, "sgfPath"))
        // An authority that no provider serves gives the same not-found reply.
        assertEquals(notFound, start(view("content://nobody/game.sgf")).get().send(FILE_PATH, "sgfPath"))
        assertEquals("not implemented", launched.send(FILE_PATH, "other"))
        assertEquals("not implemented", launched.send(INSTALL, "other"))
    }
}
