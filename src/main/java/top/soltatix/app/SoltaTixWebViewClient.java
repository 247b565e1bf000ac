/*
 * Extends the bridge's WebView client so that HTTP error responses are dropped without calling the
 * parent handler, leaving all other callbacks unchanged.
 */
package top.soltatix.app;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.getcapacitor.Bridge;
import com.getcapacitor.BridgeWebViewClient;

public class SoltaTixWebViewClient extends BridgeWebViewClient {
    public SoltaTixWebViewClient(Bridge bridge) {
        super(bridge);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // HTTP error responses are deliberately ignored.
    }
}
