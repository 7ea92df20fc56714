/*
 * A manual driver that plays both sides: it reads the sgf property as comma-separated URIs,
 * launches MainActivity with the first one, and delivers the rest as new intents. After each
 * launch or new intent it prints the sgfPath reply. If the apk property is set, it then calls
 * installApk and prints the activity it started.
 */
package com.example.yz_go_smart

import android.content.Intent
import android.net.Uri

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Plays Android and the Dart side; the README tells how to run it. */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        // With no sgf property the list is empty, so the activity starts from a plain launcher
        // intent.
        val uris = System.getProperty("sgf")?.split(",").orEmpty()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val controller = Robolectric.buildActivity(MainActivity::class.java, uris.firstOrNull()?.let(::view) ?: launcher).setup()
        val activity = controller.get()
        println(activity.send(FILE_PATH, "sgfPath"))
        for (uri in uris.drop(1)) {
            controller.newIntent(view(uri))
            println(activity.send(FILE_PATH, "sgfPath"))
        }
        // Without an apk property the run ends after the file paths.
        val apk = System.getProperty("apk") ?: return
        println(activity.send(INSTALL, "installApk", mapOf("apkPath" to apk, "appId" to System.getProperty("appId"))))
        // Prints null when the install started no activity.
        println(shadowOf(activity).nextStartedActivity?.run { "started $action $data $type flags $flags" })
    }
}

/**
 * These names must match the channels that MainActivity registers, or send answers "not
 * implemented".
 */
const val INSTALL = "com.izis/install_plugin"
const val FILE_PATH = "com.izis/file_path_plugin"

fun view(uri: String) = Intent(Intent.ACTION_VIEW, Uri.parse(uri))

/** Sends a call as the Dart side does and gives the reply as text. */
fun MainActivity.send(channel: String, method: String, arguments: Any? = null): String {
    // The reply stays empty unless the handler answers before send returns.
    var reply = ""
    // The engine exists only after onCreate, so calling send earlier throws here.
    flutterEngine!!.dartExecutor.binaryMessenger.send(channel, MethodCall(method, arguments), object : MethodChannel.Result {
        override fun success(result: Any?) { reply = "success $result" }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply = "error $errorCode $errorMessage $errorDetails" }
        override fun notImplemented() { reply = "not implemented" }
    })
    return reply
}
