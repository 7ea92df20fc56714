/*
 * Declares a Flutter activity that adds no behavior of its own.
 */
package package_name.yz_go_smart

import io.flutter.embedding.android.FlutterActivity

class MainActivity: FlutterActivity() {

}
