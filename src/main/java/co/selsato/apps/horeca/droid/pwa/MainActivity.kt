/*
 * Hosts the web app in one WebView screen, picking the start URL from intent extras and holding
 * the splash screen until the first page is visible. On launch it fetches and stores the push
 * token, asks for notification permission on API 33 and up, then composes WebViewScreen. The
 * WebView it reports back is kept so later intents can move it to a new page without rebuilding
 * it. Extras are read in a fixed order, and only URLs under the app's own host prefix are loaded.
 */
package co.selsato.apps.horeca.droid.pwa

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import co.selsato.apps.horeca.droid.pwa.fcm.FCMTokenManager
import co.selsato.apps.horeca.droid.pwa.ui.theme.HoReCaPWATheme

class MainActivity : ComponentActivity() {

    /**
     * Set through onWebViewReady once WebViewScreen builds its view; while it is still null,
     * onNewIntent loads nothing.
     */
    private var webView: WebView? = null

    companion object {
        private const val TAG = "MainActivity"
        /**
         * Both onCreate and onNewIntent read these keys, taking the first non-null of deep link,
         * notification, then "url".
         */
        const val EXTRA_DEEP_LINK_URL = "deep_link_url"
        const val EXTRA_NOTIFICATION_URL = "notification_url"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before super.onCreate so the splash screen is in place before the activity
        // draws.
        val splashScreen = installSplashScreen()
        super.onCreate(savedInstanceState)

        // Retrieve and log FCM token on every app launch and save it
        FCMTokenManager.retrieveAndLogToken { token ->
            FCMTokenManager.saveToken(this, token)
        }

        // Handle deep links and notification URLs from intent
        val deepLinkUrl = intent?.getStringExtra(EXTRA_DEEP_LINK_URL)
            ?: intent?.getStringExtra(EXTRA_NOTIFICATION_URL)
            ?: intent?.getStringExtra("url")

        // Only logged here; an off-host link is still logged but is replaced by the home page when
        // the URL is chosen below.
        if (deepLinkUrl != null) {
            Log.d(TAG, "Deep link received: $deepLinkUrl")
        }

        // Request notification permission for Android 13+ (API 33+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                // The request is asynchronous, so startup goes on and the page loads whatever the
                // user answers.
                requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1001)
                Log.d(TAG, "Requesting POST_NOTIFICATIONS permission")
            } else {
                Log.d(TAG, "POST_NOTIFICATIONS permission already granted")
            }
        } else {
            Log.d(TAG, "POST_NOTIFICATIONS permission not required for this Android version")
        }

        // The splash condition is polled until this turns true, which happens when WebViewScreen
        // calls onPageLoaded 500 ms after a page commits; if no page commits, the splash stays.
        var pageLoaded = false
        splashScreen.setKeepOnScreenCondition { !pageLoaded }
        setContent {
            HoReCaPWATheme {
                // For example, a link under the home prefix opens directly, while a link to
                // another host falls back to the home page.
                WebViewScreen(
                    modifier = Modifier.fillMaxSize(),
                    url = deepLinkUrl?.takeIf { isValidDeepLink(it) } ?: "https://app.horeca.example/",
                    onPageLoaded = { pageLoaded = true },
                    onWebViewReady = { webViewInstance ->
                        this@MainActivity.webView = webViewInstance
                    }
                )
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        
        // Handle deep links from new intents (when app is already running)
        val deepLinkUrl = intent.getStringExtra(EXTRA_DEEP_LINK_URL)
            ?: intent.getStringExtra(EXTRA_NOTIFICATION_URL)
            ?: intent.getStringExtra("url")

        // An invalid or absent URL leaves the current page untouched.
        if (deepLinkUrl != null && isValidDeepLink(deepLinkUrl)) {
            Log.d(TAG, "Navigating to deep link: $deepLinkUrl")
            webView?.loadUrl(deepLinkUrl)
        }
    }

    /**
     * The prefix includes the trailing slash, so a host that merely starts with the same name but
     * has a longer suffix fails; both http and https are accepted.
     */
    private fun isValidDeepLink(url: String): Boolean {
        return url.startsWith("https://app.horeca.example/") || url.startsWith("http://app.horeca.example/")
    }
}
