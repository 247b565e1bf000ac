/*
 * Checks the consent gate shown by LaunchActivity, with each test reading its outcome from the
 * "korean_deck" preferences and from the activity's shadow. Without a stored "privacy_accepted_v1"
 * flag, a dialog appears that back cannot close, with the consent title and one link. Agreeing
 * stores the flag, starts MainActivity and finishes. Disagreeing finishes without storing anything
 * or starting an activity. A flag already stored skips the dialog and goes straight to
 * MainActivity.
 */
package top.soltatix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    /**
     * Opens the same preferences file that the activity is expected to write the consent flag
     * into.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("korean_deck", Context.MODE_PRIVATE);
    }

    /**
     * The dialog delivers its button callback through the main looper, so idling runs that
     * callback before the caller's asserts.
     */
    private static void click(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Finishing matters as well as the start, so that the consent screen does not stay beneath
     * MainActivity.
     */
    private static void assertOpenedMain(LaunchActivity activity) {
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstLaunchShowsConsentAndAgreeOpensMain() {
        LaunchActivity activity = Robolectric.setupActivity(LaunchActivity.class);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A back press must leave the dialog showing, so consent cannot be skipped by dismissing
        // it.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(activity.getString(R.string.consent_title), title.getText().toString());
        ViewGroup custom = dialog.findViewById(androidx.appcompat.R.id.custom);
        // The message is the first child of the custom area and must carry exactly one URLSpan.
        Spanned message = (Spanned) ((TextView) custom.getChildAt(0)).getText();
        assertEquals(1, message.getSpans(0, message.length(), URLSpan.class).length);

        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(prefs().getBoolean("privacy_accepted_v1", false));
        assertOpenedMain(activity);
    }

    @Test
    public void disagreeFinishesAndStoresNothing() {
        LaunchActivity activity = Robolectric.setupActivity(LaunchActivity.class);
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        // This uses contains rather than a false value, because a stored false would still be a
        // write.
        assertFalse(prefs().contains("privacy_accepted_v1"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void storedConsentGoesStraightToMain() {
        // commit writes synchronously, so the flag is present before the activity is created and
        // reads it.
        prefs().edit().putBoolean("privacy_accepted_v1", true).commit();
        LaunchActivity activity = Robolectric.setupActivity(LaunchActivity.class);
        // No dialog was ever created in this case.
        assertNull(ShadowDialog.getLatestDialog());
        assertOpenedMain(activity);
    }
}
