/*
 * Creates one WebView per composition, enables JavaScript and DOM storage with caching off, starts
 * loading the given URL and embeds the view with AndroidView. onPageLoaded fires 500 ms after a
 * page first becomes visible, and onWebViewReady hands the instance to the caller once loading has
 * begun. Back presses walk the WebView history and finish the hosting Activity when none is left.
 */
package co.selsato.apps.horeca.droid.pwa

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.viewinterop.AndroidView
import co.selsato.apps.horeca.droid.pwa.ui.theme.HoReCaPWATheme

@Composable
fun WebViewScreen(
    modifier: Modifier = Modifier,
    context: Context = LocalContext.current,
    url: String,
    onPageLoaded: () -> Unit,
    onWebViewReady: (WebView) -> Unit = {}
) {
    // Create and configure the WebView to be reused
    val webView = remember {
        // remember has no keys, so the view is built once; a later url argument recomposes but
        // never reloads.
        WebView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            webViewClient = object : WebViewClient() {
                override fun onPageCommitVisible(
                    view: WebView?,
                    url: String?
                ) {
                    super.onPageCommitVisible(view, url)
                    // Runs after every navigation that commits, not just the first, so callers see
                    // onPageLoaded repeatedly.
                    view?.postDelayed({

                        onPageLoaded()
                    }, 500)

                }
            }
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true

            // Render with a hardware layer
            setLayerType(View.LAYER_TYPE_HARDWARE, null)

            // Always load from the network, bypassing the cache
            settings.cacheMode = WebSettings.LOAD_NO_CACHE
            // Passing true also deletes disk cache files, so every new WebView starts with no
            // cached content.
            clearCache(true)

            loadUrl(url)
            // Called inside remember after loadUrl, so it runs once per created view.
            onWebViewReady(this)
        }

    }

     
    // Handle back button to go back in WebView history
    BackHandler {
        // With no history left, back leaves the app.
        if (webView.canGoBack()) {
            // If the context is not an Activity, the cast yields null and back is consumed with no
            // effect.
            webView.goBack()
        } else {
            (context as? Activity)?.finish()
        }
    } 

    Box(modifier = modifier) {
        // Use AndroidView to embed the same WebView instance
        AndroidView(
            factory = { webView },
            modifier = Modifier.fillMaxSize()
        )
    }
}

@Preview(showBackground = true)
@Composable
fun DefaultPreview() {
    HoReCaPWATheme {
        // onWebViewReady is left at its no-op default.
        WebViewScreen(
            context = LocalContext.current,
            url = "https://app.horeca.example/",
            onPageLoaded = { }
        )
    }
}
