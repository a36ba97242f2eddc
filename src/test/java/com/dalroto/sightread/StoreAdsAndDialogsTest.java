/*
 * Tests ads consent, the ad-free purchase, the rate button and rate dialog, the info dialogs and
 * the push message service through the running activity. Several tests call start more than once.
 * Each call builds a new MainActivity over the same default shared preferences and package info,
 * so what one launch stores decides what the next one shows. Dialogs are found by title among
 * every dialog Robolectric has recorded, so a dialog from an earlier launch is found only while it
 * is still showing.
 */
package com.dalroto.sightread;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.dalroto.sightread.ui.menu.MenuFragment;
import com.dalroto.sightread.utils.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

public class StoreAdsAndDialogsTest extends AppTest {

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /** The shown platform dialog with this title (the consent and rate dialogs), or null. */
    private static AlertDialog shown(String title) {
        // The loop keeps the last showing match in recorded order, so with several matches the one
        // shown latest is returned.
        AlertDialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && title.equals(shadowOf((AlertDialog) dialog).getTitle().toString()))
                found = (AlertDialog) dialog;
        return found;
    }

    private static void choose(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    private String startedUri() {
        return shadowOf(activity).getNextStartedActivity().getData().toString();
    }

    /** The banner's visibility on an exercise, then back on its list. */
    private int[] bannerOnExerciseThenBack() {
        // Clicks the exercises button, so the current screen must be the main menu.
        goToExercise(0, "Right", 0);
        int onExercise = view(R.id.adView).getVisibility();
        activity.onBackPressed();
        idle();
        return new int[]{onExercise, view(R.id.adView).getVisibility()};
    }

    @Test
    public void personalisedConsentStartsAdsShownOnMenusOnly() {
        start();
        // The positive consent answer stores npa as "0". The banner is then gone on the exercise
        // and visible again on its list.
        choose(shown("Ads consent"), AlertDialog.BUTTON_POSITIVE);
        assertEquals("0", prefs().getString("npa", null));
        assertArrayEquals(new int[]{View.GONE, View.VISIBLE}, bannerOnExerciseThenBack());
    }

    @Test
    public void nonPersonalisedConsentIsKeptForTheNextStart() {
        start();
        choose(shown("Ads consent"), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("1", prefs().getString("npa", null));
        // npa is removed so that it cannot be what stops the second start from asking. No dialog,
        // and npa set back to "1", show that the choice is kept somewhere else as well.
        prefs().edit().remove("npa").commit();
        start();
        assertNull(shown("Ads consent"));
        assertEquals("1", prefs().getString("npa", null));
    }

    @Test
    public void purchaseRemovesAdsAndConsentFromTheNextStart() throws JSONException {
        start();
        assertEquals(View.INVISIBLE, view(R.id.upgrade_btn).getVisibility());
        // A purchase of sight.adfree in state 0 is handed straight to the menu's billing listener
        // with response code 0, the success code, without any billing client.
        Purchase purchase = new Purchase("{\"productId\":\"sight.adfree\",\"purchaseToken\":\"token\",\"purchaseState\":0}", "signature");
        ((MenuFragment) screen()).onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(),
                Collections.singletonList(purchase));
        idle();
        assertEquals(activity.getString(R.string.purchase_message), ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().getBoolean(activity.getString(R.string.purchaseKey), false));
        assertEquals(View.INVISIBLE, view(R.id.upgrade_btn).getVisibility());

        // Records the dialog count before the next start. A purchased app must show neither the
        // consent nor the rate dialog, so the count must not grow, and its banner stays gone on
        // both screens.
        int dialogs = ShadowDialog.getShownDialogs().size();
        start();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertArrayEquals(new int[]{View.GONE, View.GONE}, bannerOnExerciseThenBack());
    }

    @Test
    public void rateButtonOpensTheStoreOrElseTheWebPage() {
        start();
        click(R.id.rate_btn);
        assertEquals("market://details?id=com.dalroto.sightread", startedUri());

        // no store app, only a browser
        shadowOf(activity.getApplication()).checkActivities(true);
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        packages.addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        packages.addIntentFilterForActivity(browser, web);
        click(R.id.rate_btn);
        assertEquals("https://play.google.com/store/apps/details?id=com.dalroto.sightread", startedUri());
    }

    /** Launches until the rate dialog is due: from the 5th launch, 3 days after the install. */
    private AlertDialog rateDialog() {
        // Four launches four days after install must not show the dialog. Neither must a fifth
        // launch with the install time set to now. The sixth launch, with the install four days
        // back again, is expected to show it. The install time is set on the mutable package info
        // Robolectric hands to the app.
        PackageInfo app = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.dalroto.sightread");
        long fourDaysAgo = System.currentTimeMillis() - Duration.ofDays(4).toMillis();
        app.firstInstallTime = fourDaysAgo;
        for (int launch = 1; launch <= 4; launch++) {
            start();
            assertNull(shown("Rate this app"));
        }
        app.firstInstallTime = System.currentTimeMillis();
        start();
        assertNull(shown("Rate this app"));
        app.firstInstallTime = fourDaysAgo;
        start();
        return shown("Rate this app");
    }

    @Test
    public void rateDialogRatesTheApp() {
        // The positive button opens the same market link as the rate button.
        choose(rateDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.dalroto.sightread", startedUri());
    }

    @Test
    public void rateDialogNoStopsItForGood() {
        AlertDialog dialog = rateDialog();
        // After No, a further start that is due by both launch count and install age must still
        // show nothing.
        choose(dialog, AlertDialog.BUTTON_NEGATIVE);
        start();
        assertNull(shown("Rate this app"));
    }

    @Test
    public void infoItemShowsTheFeedbackLinkOrTheExerciseHelp() {
        start();
        // On the main menu the info item opens the feedback dialog. On an exercise it opens a
        // different dialog without the feedback text. Both must close from close_btn.
        menu(R.id.menu_info);
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Send Feedback", ((TextView) info.findViewById(R.id.email_tv)).getText().toString());
        info.findViewById(R.id.close_btn).performClick();
        assertFalse(info.isShowing());

        goToExercise(0, "Right", 0);
        menu(R.id.menu_info);
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help != info && help.isShowing());
        assertNull(help.findViewById(R.id.email_tv));
        help.findViewById(R.id.close_btn).performClick();
        assertFalse(help.isShowing());
    }

    @Test
    public void pushMessagesAreReceived() {
        // This action is the one Firebase Messaging uses to reach a service, so resolving it
        // checks the manifest entry. The message is then delivered directly with only a sender,
        // and the test passes if onMessageReceived does not throw.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage("com.dalroto.sightread");
        start();
        assertEquals("com.dalroto.sightread.utils.MyFirebaseMessagingService",
                activity.getPackageManager().resolveService(event, 0).serviceInfo.name);
        Bundle message = new Bundle();
        message.putString("from", "sender");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(message));
    }
}
