/*
 * Builds MainActivity under Robolectric and checks the Capacitor bridge it sets up: the
 * SoltaTixExternalLink plugin, a SoltaTixWebViewClient, and the app URL loaded and served as HTML.
 * start() fakes a WebView package and a service-worker controller so the bridge can be built. It
 * then keeps the bridge, its WebView and the installed client in fields. The tests drive that
 * client with proxied requests to check link routing by scheme, intent-URI conversion, back
 * handling, and that HTTP errors are not passed on to bridge listeners.
 */
package top.soltatix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.getcapacitor.Bridge;
import com.getcapacitor.WebViewListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.ShadowServiceWorkerController.class)
public class MainActivityTest {
    // Robolectric has no WebView provider to give this controller.
    @Implements(ServiceWorkerController.class)
    public static class ShadowServiceWorkerController {
        /**
         * Returns a stub whose settings are null and which ignores any client given to it, so
         * service-worker setup calls can proceed.
         */
        @Implementation
        protected static ServiceWorkerController getInstance() {
            return new ServiceWorkerController() {
                @Override
                public ServiceWorkerWebSettings getServiceWorkerWebSettings() {
                    return null;
                }

                @Override
                public void setServiceWorkerClient(ServiceWorkerClient client) {
                }
            };
        }
    }

    private MainActivity activity;
    private Bridge bridge;
    private WebView webView;
    /**
     * The client the bridge installed on the WebView; load() and the other tests call it directly.
     */
    private WebViewClient client;

    @Before
    public void start() {
        // Robolectric reports no installed WebView; a device has one at or above Capacitor's minimum.
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.packageName = "com.google.android.webview";
        webViewPackage.versionName = "140.0.0.0";
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        activity = Robolectric.setupActivity(MainActivity.class);
        bridge = activity.getBridge();
        webView = bridge.getWebView();
        client = shadowOf(webView).getWebViewClient();
    }

    /**
     * Answers getUrl with the parsed url, getMethod with GET and headers with an empty map. Every
     * other method on this interface is a boolean query such as isForMainFrame, hasGesture or
     * isRedirect, and all of them answer true.
     */
    private static WebResourceRequest request(String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> switch (method.getName()) {
                    case "getUrl" -> Uri.parse(url);
                    case "getMethod" -> "GET";
                    case "getRequestHeaders" -> Collections.emptyMap();
                    default -> true;
                });
    }

    /**
     * True means the client cancelled the navigation, so the WebView does not load it.
     */
    private boolean load(String url) {
        return client.shouldOverrideUrlLoading(webView, request(url));
    }

    /**
     * Each call consumes one recorded start; null means nothing more was started.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void bridgeLoadsAppWithLinkPluginAndClient() throws Exception {
        assertNotNull(bridge.getPlugin("SoltaTixExternalLink"));
        assertTrue(client instanceof SoltaTixWebViewClient);
        assertEquals(bridge.getAppUrl(), shadowOf(webView).getLastLoadedUrl());
        // A request for the app URL with a trailing slash is answered by the client itself, and
        // the body must contain an html tag.
        WebResourceResponse page = client.shouldInterceptRequest(webView, request(bridge.getAppUrl() + "/"));
        assertTrue(new String(page.getData().readAllBytes()).contains("<html"));
    }

    @Test
    public void linksAreRoutedByScheme() {
        // tel: is cancelled in the WebView and handed to the system as an ACTION_VIEW intent
        // carrying the same URI.
        assertTrue(load("tel:123"));
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("tel:123", intent.getDataString());

        // Both loads are cancelled, yet the null result shows neither started an activity, since
        // the tel intent was already consumed.
        assertTrue(load("market://details?id=x"));
        assertTrue(load("page.html"));
        assertNull(started());

        // Pages under the app URL are not overridden and load in the WebView.
        assertFalse(load(bridge.getAppUrl() + "/page.html"));
    }

    @Test
    public void intentUriStartsBrowsableWithoutComponent() {
        assertTrue(load("intent://pay/1#Intent;scheme=shop;component=com.shop/.Pay;end"));
        Intent intent = started();
        assertEquals("shop://pay/1", intent.getDataString());
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(intent.getComponent());
        assertNull(intent.getSelector());
    }

    @Test
    public void missingHandlerKeepsLoadCancelled() {
        // With activity checking on, startActivity throws when nothing resolves the intent. The
        // mailto load must still report cancelled and record no start.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(load("mailto:a@b.c"));
        assertNull(started());
    }

    @Test
    public void backStepsThroughHistoryThenMovesTaskBack() {
        // With history, back calls goBack once and leaves the task in place.
        shadowOf(webView).setCanGoBack(true);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(shadowOf(activity).isTaskMovedToBack());

        // Without history, back moves the task to the background instead of finishing the
        // activity.
        shadowOf(webView).setCanGoBack(false);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void httpErrorsReachNoListener() {
        // The test passes only if the client never forwards an HTTP error to the bridge's
        // listeners, even with a null response.
        bridge.addWebViewListener(new WebViewListener() {
            @Override
            public void onReceivedHttpError(WebView view) {
                fail();
            }
        });
        client.onReceivedHttpError(webView, request(bridge.getAppUrl()), null);
    }
}
