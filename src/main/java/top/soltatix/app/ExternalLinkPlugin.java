/*
 * Decides how each WebView navigation is handled: web, data and blob URLs load as usual, a few
 * system schemes are passed to other apps, and every other scheme is stopped.
 */
package top.soltatix.app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.getcapacitor.Plugin;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

@CapacitorPlugin(name = "SoltaTixExternalLink")
public class ExternalLinkPlugin extends Plugin {
    private static final Set<String> SYSTEM_SCHEMES = new HashSet<>(Arrays.asList(
            "alipays",
            "alipay",
            "intent",
            "mailto",
            "tel"
    ));

    @Override
    public Boolean shouldOverrideLoad(Uri url) {
        String scheme = url.getScheme() == null ? "" : url.getScheme().toLowerCase(Locale.ROOT);
        // Null defers these loads to the bridge's default handling.
        if (scheme.equals("http") || scheme.equals("https") || scheme.equals("data") || scheme.equals("blob")) {
            return null;
        }

        if (SYSTEM_SCHEMES.contains(scheme)) {
            openWithSystem(url, scheme);
        }
        // True cancels the WebView load for every other scheme, including empty or unknown ones
        // that are never opened.
        return true;
    }

    private void openWithSystem(Uri url, String scheme) {
        try {
            Intent intent;
            if (scheme.equals("intent")) {
                intent = Intent.parseUri(url.toString(), Intent.URI_INTENT_SCHEME);
                // This limits the intent to browsable handlers with no explicit component or
                // selector, so the system resolves it like a tapped link.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, url);
            }
            // A parse failure or missing handler is dropped, and the load stays cancelled.
            getActivity().startActivity(intent);
        } catch (ActivityNotFoundException | URISyntaxException ignored) {
        }
    }
}
