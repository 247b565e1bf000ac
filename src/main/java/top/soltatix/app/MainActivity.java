/*
 * Hosts the bridge WebView with the external-link plugin, a custom client and a back handler that
 * steps through web history first.
 */
package top.soltatix.app;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate, which builds the bridge from the registered plugins.
        registerPlugin(ExternalLinkPlugin.class);
        super.onCreate(savedInstanceState);
        if (bridge == null) {
            return;
        }
        bridge.setWebViewClient(new SoltaTixWebViewClient(bridge));
        getOnBackPressedDispatcher().addCallback(this, new BackToPreviousPage());
    }

    private class BackToPreviousPage extends OnBackPressedCallback {
        BackToPreviousPage() {
            super(true);
        }

        @Override
        public void handleOnBackPressed() {
            WebView webView = bridge.getWebView();
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                // At the first page, the task is backgrounded rather than finished by back.
                moveTaskToBack(true);
            }
        }
    }
}
