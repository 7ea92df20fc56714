/*
 * Bridges Flutter to Android through two method channels. One launches the system package
 * installer for an APK path. The other resolves the file attached to the intent that started this
 * activity, or the one that last re-delivered to it. The launch intent is stored when the engine
 * is configured and replaced in onNewIntent, so sgfPath reads the most recent intent. A content
 * URI is copied into the external cache directory and the copy's path is returned, while file
 * URIs, and content URIs below API 29, return a path directly.
 */
package com.example.yz_go_smart

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore

import androidx.core.content.FileProvider

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

import java.io.File
import java.io.FileOutputStream

import kotlin.random.Random

class MainActivity : FlutterActivity() {
    /**
     * Holds the intent whose data URI sgfPath resolves; it is set from the launch intent and
     * overwritten by each new intent.
     */
    private var intentSgfFile: Intent? = null

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)

        intentSgfFile = intent


        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "com.izis/install_plugin").apply {
            setMethodCallHandler { call, result ->
                when (call.method) {
                    "installApk" -> {
                        // The non-null assertions make a call without apkPath or appId throw
                        // inside the handler instead of replying with an error.
                        val apkPath = call.argument<String>("apkPath")!!
                        val appId = call.argument<String>("appId")!!
                        installApk(this@MainActivity, apkPath, result)
                    }
                    else -> result.notImplemented()
                }
            }
        }

        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "com.izis/file_path_plugin").apply {
            setMethodCallHandler { call, result ->
                when (call.method) {
                    "sgfPath" -> {
                        // A missing intent, an intent without data and an unresolvable URI all get
                        // the same error reply.
                        if (intentSgfFile?.data != null) {
                            val file = uriToFile(this@MainActivity, intentSgfFile?.data!!)
                            if (file == null) {
                                result.error("1", "file not found!", "file not found!")
                            } else {
                                // For content URIs this is the path of the cached copy, not of the
                                // original.
                                result.success(file.absoluteFile.toString())
                            }
                        } else {
                            result.error("1", "file not found!", "file not found!")
                        }
                    }
                    else -> result.notImplemented()
                }
            }
        }
    }

    /**
     * Replacing the stored intent lets a file opened while the activity is already running be
     * picked up by the next sgfPath call.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        intentSgfFile = intent
    }

    /**
     * Replies success as soon as the installer activity is started, not when installation
     * finishes; any exception thrown while building or starting the intent becomes an error reply
     * carrying its message.
     */
    fun installApk(context: Context, filePath: String, result: MethodChannel.Result) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val file = File(filePath)
            val uri: Uri
            // From API 24 a file URI can't be handed to another app, so the file goes through
            // FileProvider with a read grant; the authority must match a provider declared for
            // this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, "cn.izis.yzsmartboard.provider", file)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.setDataAndType(uri, "application/vnd.android.package-archive")
            } else {
                uri = Uri.fromFile(file)
                intent.setDataAndType(uri, "application/vnd.android.package-archive")
            }
            context.startActivity(intent)
            result.success("开始安装")
        } catch (e: Exception) {
            result.error("1", "安装失败", e.message)
        }
    }


    /**
     * Returns null for schemes other than file and content, when the query gives no cursor or no
     * row, and when no input stream can be opened.
     */
    fun uriToFile(context: Context, uri: Uri): File? {
        var file: File? = null
        when (uri.scheme) {
            ContentResolver.SCHEME_FILE -> {
                file = uri.path?.let { File(it) }
            }
            ContentResolver.SCHEME_CONTENT -> {
                //把文件复制到沙盒目录
                val contentResolver = context.contentResolver
                val cursor = contentResolver.query(uri, null, null, null, null)
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // On API 29 and above the content is streamed into a copy; below that the
                        // path comes from the DATA column.
                        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
                            val ins = contentResolver.openInputStream(uri)
                            val displayName =
                                cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME))
                            if (ins != null) {
                                // Prefixes the display name with a random number from 0 to 9998,
                                // e.g. 4213game.sgf; File(...).name drops any directory parts of
                                // the display name.
                                val cache =
                                    File(
                                        context.externalCacheDir!!.absolutePath,
                                        Random.nextInt(0, 9999).toString() + File(displayName.toString()).name
                                    )
                                val fos = FileOutputStream(cache)
                                // Copies in 1024-byte chunks until read returns -1 at end of
                                // stream.
                                val buffer = ByteArray(1024)
                                var byteCount = ins.read(buffer)
                                while (byteCount != -1) {
                                    fos.write(buffer, 0, byteCount)
                                    byteCount = ins.read(buffer)
                                }
                                fos.close()
                                ins.close()
                                file = cache
                            }
                        } else {
                            val path =
                                cursor.getColumnIndex(MediaStore.MediaColumns.DATA).takeIf { it >= 0 }?.let { cursor.getString(it) }
                            file = path?.let { File(it) }
                        }
                        cursor.close()
                    } else {
                        //找不到文件
                        cursor.close()
                    }
                }
            }
        }
        return file
    }
}
