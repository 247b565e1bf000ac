/*
 * Shows a one-time consent dialog before the main screen: acceptance is stored in private
 * preferences so later launches go straight to the main activity, while declining closes the
 * activity and saves nothing.
 */
package top.soltatix.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class LaunchActivity extends AppCompatActivity {
    private static final String PREFS = "korean_deck";
    private static final String KEY_ACCEPTED = "privacy_accepted_v1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key reads as false, so first launches show the dialog.
        if (prefs().getBoolean(KEY_ACCEPTED, false)) {
            openMain();
        } else {
            showConsentDialog();
        }
    }

    private void showConsentDialog() {
        TextView message = new TextView(this);
        // Renders the string's HTML and makes its links tappable.
        message.setText(Html.fromHtml(getString(R.string.consent_message), Html.FROM_HTML_MODE_LEGACY));
        message.setMovementMethod(LinkMovementMethod.getInstance());
        message.setTextSize(15);
        message.setLineSpacing(0, 1.3f);
        // This is 24 dp in pixels; at density 2.0 it gives 48 px on the sides and 24 px on top.
        int padding = Math.round(24 * getResources().getDisplayMetrics().density);
        message.setPadding(padding, padding / 2, padding, 0);

        // Not cancelable, so back or an outside tap cannot dismiss it without a choice.
        new AlertDialog.Builder(this)
                .setTitle(R.string.consent_title)
                .setView(message)
                .setCancelable(false)
                .setPositiveButton(R.string.consent_agree, (dialog, which) -> {
                    prefs().edit().putBoolean(KEY_ACCEPTED, true).apply();
                    openMain();
                })
                .setNegativeButton(R.string.consent_disagree, (dialog, which) -> finish())
                .show();
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing keeps this screen off the back stack.
        finish();
    }

    private SharedPreferences prefs() {
        return getSharedPreferences(PREFS, MODE_PRIVATE);
    }
}
