package co.selsato.apps.horeca.droid.pwa

import android.content.Intent
import android.webkit.WebView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

// Starts the app as the launcher does, with the extras given as system properties, and prints its
// log and the address loaded. No test: mvn test -Dtest=AppLauncher -Durl=...
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @Test
    fun launch() {
        ShadowLog.stream = System.out
        val extras = listOf("url", "deep_link_url", "notification_url").map { it to System.getProperty(it) }
        println("WebView loaded: " + launch(*extras.toTypedArray()).get().loadedUrl())
    }
}

fun launch(vararg extras: Pair<String, String?>) = Robolectric.buildActivity(
    MainActivity::class.java,
    Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).apply { extras.forEach { putExtra(it.first, it.second) } }
).setup()

fun MainActivity.loadedUrl() = shadowOf(webView()).lastLoadedUrl

fun MainActivity.webView() = MainActivity::class.java.getDeclaredField("webView").let {
    it.isAccessible = true
    it.get(this) as WebView
}
