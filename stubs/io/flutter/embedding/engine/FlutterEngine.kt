// Stand-in for the Flutter embedding, which no registry here serves: only what this app calls.
package io.flutter.embedding.engine

import android.content.Context

import io.flutter.plugin.common.BinaryMessenger

/**
 * The context is ignored, unlike Flutter, which starts its native runtime.
 */
class FlutterEngine(context: Context) {
    val dartExecutor = DartExecutor()
}

class DartExecutor {
    val binaryMessenger = BinaryMessenger()
}
