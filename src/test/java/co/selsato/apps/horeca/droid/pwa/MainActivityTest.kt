/*
 * Launches MainActivity under Robolectric through the shared launch helper and checks what the
 * user-visible behaviour depends on. That covers which address loads from launch or new-intent
 * extras, the notification permission request, saving the push token, back navigation through
 * WebView history, and holding the splash until a page is visible.
 */
package co.selsato.apps.horeca.droid.pwa

import android.Manifest.permission.POST_NOTIFICATIONS
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.View
import android.webkit.WebSettings
import com.google.firebase.messaging.FirebaseMessaging
import java.util.concurrent.TimeUnit.MILLISECONDS
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * Extras on this host are loaded. ELSEWHERE has the same path on another host, and the tests below
 * show it is never loaded.
 */
private const val HOME = "https://app.horeca.example/"
private const val ORDERS = "https://app.horeca.example/orders"
private const val ELSEWHERE = "https://elsewhere.example/orders"

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun launchLoadsTheHomePage() {
        val webView = launch().get().webView()
        assertEquals(HOME, shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled && webView.settings.domStorageEnabled)
        assertEquals(WebSettings.LOAD_NO_CACHE, webView.settings.cacheMode)
    }

    @Test
    fun deepLinkAtLaunch() {
        // Precedence as asserted: a bare url loads, and notification_url wins over url. A
        // deep_link_url on another host falls back to HOME without trying the notification_url
        // that is also present.
        assertEquals(ORDERS, launch("url" to ORDERS).get().loadedUrl())
        assertEquals(ORDERS, launch("notification_url" to ORDERS, "url" to HOME).get().loadedUrl())
        assertEquals(HOME, launch("deep_link_url" to ELSEWHERE, "notification_url" to ORDERS).get().loadedUrl())
    }

    @Test
    fun deepLinkWhileRunning() {
        val controller = launch()
        val activity = controller.get()
        // singleTop makes later intents arrive through newIntent on the same activity instead of
        // creating a new one.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, activity.packageManager.getActivityInfo(activity.componentName, 0).launchMode)
        controller.newIntent(Intent().putExtra("url", ORDERS))
        controller.newIntent(Intent().putExtra("url", ELSEWHERE))
        // The ELSEWHERE intent is ignored, so the last loaded address stays ORDERS.
        assertEquals(ORDERS, activity.loadedUrl())
    }

    @Test
    fun notificationPermissionIsRequestedUnlessGranted() {
        val activity = launch().get()
        val request = shadowOf(activity).lastRequestedPermission
        // 1001 is the request code the activity must use, so changing it breaks this assertion.
        assertEquals(1001, request.requestCode)
        assertArrayEquals(arrayOf(POST_NOTIFICATIONS), request.requestedPermissions)
        shadowOf(activity.application).grantPermissions(POST_NOTIFICATIONS)
        // Once the permission is granted at the application level, a fresh launch requests
        // nothing.
        assertNull(shadowOf(launch().get()).lastRequestedPermission)
    }

    @Test
    fun launchSavesThePushToken() {
        val prefs = launch().get().getSharedPreferences("fcm", Context.MODE_PRIVATE)
        // getInstance returns one shared instance whose token task holds a fixed value, so this
        // read equals what the activity saved.
        assertEquals(FirebaseMessaging.getInstance().token.result, prefs.getString("token", null))
    }

    @Test
    fun backGoesBackInHistoryAndThenLeaves() {
        val activity = launch().get()
        val webView = shadowOf(activity.webView())
        // With two entries the WebView can go back once. The first press calls goBack, and the
        // second press finds no history left and finishes the activity.
        webView.run { pushEntryToHistory(HOME); pushEntryToHistory(ORDERS) }
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, webView.goBackInvocations)
        assertFalse(activity.isFinishing)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun splashWaitsForTheFirstVisiblePage() {
        val activity = launch().get()
        val observer = activity.findViewById<View>(android.R.id.content)!!.viewTreeObserver
        shadowOf(activity.webView()).webViewClient.onPageCommitVisible(activity.webView(), HOME)
        // WebViewScreen posts onPageLoaded 500 ms after the commit. At 499 ms the pre-draw
        // listener still cancels drawing (true), and the final 1 ms releases it (false).
        ShadowLooper.idleMainLooper(499, MILLISECONDS)
        assertTrue(observer.dispatchOnPreDraw())
        ShadowLooper.idleMainLooper(1, MILLISECONDS)
        assertFalse(observer.dispatchOnPreDraw())
    }
}
