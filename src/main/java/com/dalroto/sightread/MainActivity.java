/*
 * Swaps screens (main menu, note detector, exercise lists and tabs, exercises, settings) into one
 * fragment container and uses the name of the top back-stack entry to set the toolbar, choose the
 * info dialog and show or hide the banner. On creation it asks for microphone access and closes
 * the activity if that is refused. Unless a purchase flag is stored, it runs the ad-consent flow,
 * which stores an "npa" preference that initAdmob copies into every ad request. A rate prompt is
 * configured and checked at each creation. interAdsCounter, starting at 3, lets an interstitial
 * show on the fourth and then every sixth call to showInterstitialAd made while an ad is loaded.
 */
package com.dalroto.sightread;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.kobakei.ratethisapp.RateThisApp;
import com.dalroto.sightread.ui.excersise.ExerciseFragment;
import com.dalroto.sightread.ui.excersiseslist.ExercisesListFragment;
import com.dalroto.sightread.ui.exercisestabs.ExercisesTabs;
import com.dalroto.sightread.ui.menu.MenuFragment;
import com.dalroto.sightread.ui.notedetector.NoteDetector;
import com.dalroto.sightread.ui.settings.SettingsFragment;

import java.net.MalformedURLException;
import java.net.URL;

public class MainActivity extends AppCompatActivity {

    //ui objects
    private AdRequest adRequest;
    /**
     * Null until initAdmob runs; each initAdmob call drops it and builds a new one.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Taken from the layout only in initAdmob, so it stays null until consent leads there;
     * showBanner checks for null.
     */
    private AdView mBannerAd;
    /**
     * Assigned in onCreateOptionsMenu; setMenuButtons, onMenuClick and the settings item use these
     * menu fields without null checks, so they rely on the menu having been created.
     */
    private MenuItem menuInfo;
    private MenuItem menuSettings;
    private Toolbar mToolbar;
    private ActionBar actionBar;
    /**
     * Holds the latest info dialog; each close button dismisses whatever dialog is stored here.
     */
    private AlertDialog dialog;
    private AlertDialog.Builder dialogBuilder;
    private Context mContext;
    /**
     * Kept in a field so the load callback can call show on the built form.
     */
    private ConsentForm form;
    //prefs objects
    private SharedPreferences prefs;
    /**
     * One editor created in onCreate and shared by the consent callbacks and the interstitial
     * listener; each put there is followed by commit.
     */
    SharedPreferences.Editor editor;
    //variables
    private int interAdsCounter = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        // The screen stays on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.main_activity2_activity);
        mToolbar = findViewById(R.id.main_page_toolbar);
        setSupportActionBar(mToolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        //show the main menu fragment
        if (savedInstanceState == null) {
            // commitNow attaches the menu immediately and without a back-stack entry, so the menu
            // screen is the root where the back-stack count is 0.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment, MenuFragment.newInstance())
                    .commitNow();
        }
        //Ask for microphone permission
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // Request code 12 is the one checked in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO}, 12);
        }
        // When the purchase flag is true, neither consent nor initAdmob runs here, so no banner or
        // interstitial is loaded.
        if (!prefs.getBoolean(getString(R.string.purchaseKey), false)) getConsent();

        RateThisApp.Config config = new RateThisApp.Config(3, 5);
        // Yes opens the store listing and No stops further prompts. Cancel does nothing, so the
        // prompt stays eligible to appear again.
        RateThisApp.setCallback(new RateThisApp.Callback() {
            @Override
            public void onYesClicked() {
                rateUs();
            }

            @Override
            public void onNoClicked() {
                RateThisApp.stopRateDialog(mContext);
            }

            @Override
            public void onCancelClicked() {
            }
        });
        RateThisApp.init(config);
        // init must come before onCreate, which records this launch, and both must come before
        // showRateDialogIfNeeded decides whether to prompt.
        RateThisApp.onCreate(this);
        RateThisApp.showRateDialogIfNeeded(this);
    }

    //Show the google consent form if user is eligible
    public void showConsentForm() {
        // Stays null if the string is not a valid URL; the builder receives it either way.
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(getString(R.string.privacy_url));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        form = new ConsentForm.Builder(mContext, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // The form is shown as soon as it finishes loading; form.load below starts
                        // this chain.
                        if (form != null) form.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // "0" stores personalized and "1" non-personalized; initAdmob sends the
                        // stored string as the "npa" extra. If the form closes with any other
                        // status, nothing is stored and ads stay uninitialized.
                        if (consentStatus != null && consentStatus == ConsentStatus.PERSONALIZED && editor != null) {
                            editor.putString("npa", "0");
                            editor.commit();
                            //initialize admob
                            initAdmob();
                        }

                        if (consentStatus != null && consentStatus == ConsentStatus.NON_PERSONALIZED && editor != null) {
                            editor.putString("npa", "1");
                            editor.commit();
                            //initialize admob
                            initAdmob();
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // Ads are initialized after a form error only when the request is known to
                        // come from outside the EEA. The stored "npa" value, or "0" if none was
                        // stored, is then used.
                        if (!ConsentInformation.getInstance(mContext).isRequestLocationInEeaOrUnknown())
                            initAdmob();
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        form.load();
    }

    //Get user consent for non personalized ads
    public void getConsent() {
        // Asks the consent library for the current status. A known status goes straight to
        // initAdmob, and UNKNOWN leads to the consent form.
        ConsentInformation consentInformation = ConsentInformation.getInstance(mContext);
        String publisherId = "pub-0000000000000000";
        // The update is requested for the single publisher id above.
        consentInformation.requestConsentInfoUpdate(new String[]{publisherId}, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                if (consentStatus == ConsentStatus.PERSONALIZED) {
                    editor.putString("npa", "0");
                    editor.commit();
                    initAdmob();
                }
                if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                    editor.putString("npa", "1");
                    editor.commit();
                    initAdmob();
                }
                // An UNKNOWN status shows the form, which reaches initAdmob only if the user picks
                // personalized or non-personalized ads.
                if (consentStatus == ConsentStatus.UNKNOWN) {
                    showConsentForm();
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
                if (ConsentInformation.getInstance(mContext).getConsentStatus() != ConsentStatus.UNKNOWN)
                    initAdmob();
            }
        });
    }

    //init all the admob objects
    public void initAdmob() {
        // initAdmob can run again, for example after the form closes, so the previous banner is
        // destroyed and the old interstitial dropped before new ones are set up.
        if (mBannerAd != null) mBannerAd.destroy();
        if (mInterstitialAd != null) mInterstitialAd = null;
        // The completion result is not awaited; the requests below are built right away.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        Bundle extras = new Bundle();
        // Reads "0" when no consent choice was ever stored, so requests default to personalized.
        extras.putString("npa", prefs.getString("npa", "0"));
        mBannerAd = findViewById(R.id.adView);
        // The same request object serves the banner and every interstitial load;
        // loadInterstitialAd does nothing until it is set.
        adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        mBannerAd.loadAd(adRequest);

        mBannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mBannerAd.setTag(true);
                // Visibility is decided by showBanner, so a banner that loads while an exercise is
                // on top stays hidden.
                showBanner(true);
            }
        });

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.inter_id));
        loadInterstitialAd();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load retries at once with the same request.
                loadInterstitialAd();
            }

            @Override
            public void onAdOpened() {
                editor.putInt("interAds", 0);
                editor.commit();
                // After an interstitial opens, the next one starts loading so an ad can be ready
                // for a later show.
                loadInterstitialAd();
            }
        });
    }

    /**
     * adRequest and mInterstitialAd are both assigned in initAdmob, so a non-null request means an
     * interstitial object exists to load into.
     */
    public void loadInterstitialAd() {
        if (adRequest != null) mInterstitialAd.loadAd(adRequest);
    }

    public void showInterstitialAd() {
        // Trace from the start value 3 with an ad loaded: the counter goes 3→4, 4→5, 5→6 and wraps
        // to 0, and the fourth call shows the ad and moves it to 1. Calls made while no ad is
        // loaded do not move the counter and only start a load.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            if (interAdsCounter == 0) mInterstitialAd.show();
            interAdsCounter++;
            if (interAdsCounter > 5) interAdsCounter = 0;
        } else {
            loadInterstitialAd();
        }
    }

    //show dialog of info screen
    public void showInfoDialog(boolean feedback) {
        // A new builder and dialog are made on every call and replace the stored dialog.
        dialogBuilder = new AlertDialog.Builder(this);
        if (feedback) {
            // The feedback variant shows a mail link; LinkMovementMethod makes the link in the
            // TextView clickable.
            View view = getLayoutInflater().inflate(R.layout.dialog_info, null);
            Button close = view.findViewById(R.id.close_btn);
            TextView email = view.findViewById(R.id.email_tv);
            String mailto = "<a href=\"mailto:feedback@sightread.example\">Send Feedback</a>";
            email.setText(Html.fromHtml(mailto));
            email.setMovementMethod(LinkMovementMethod.getInstance());
            dialogBuilder.setView(view);
            dialog = dialogBuilder.create();
            // A transparent window background lets the inflated layout's own shape show without
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        } else {
            // The exercise variant has only the close button, with no link.
            View view = getLayoutInflater().inflate(R.layout.dialog_info_exercise, null);
            Button close = view.findViewById(R.id.close_btn);
            dialogBuilder.setView(view);
            dialog = dialogBuilder.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
    }

    public void setMenuButtons() {
        // At the root, up navigation is off, both items are visible and the title is reset. Deeper
        // screens hide only settings and leave the info item as it was.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            menuSettings.setVisible(true);
            menuInfo.setVisible(true);
            getSupportActionBar().setTitle(getString(R.string.app_name));
        } else {
            actionBar.setDisplayHomeAsUpEnabled(true);
            menuSettings.setVisible(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 12: {
                // An empty result, as from a cancelled request, counts as a denial and closes the
                // activity.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    finish();
                }
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        menuSettings = menu.findItem(R.id.menu_settings);
        menuInfo = menu.findItem(R.id.menu_info);
        Drawable mdrawable_settings = menuSettings.getIcon();
        if (mdrawable_settings != null) {
            // mutate gives this icon its own state, so the blue tint does not spread to other
            // users of the same drawable.
            mdrawable_settings.mutate();
            mdrawable_settings.setColorFilter(getResources().getColor(R.color.colorBlue), PorterDuff.Mode.SRC_ATOP);
        }
        Drawable mdrawable_info = menuInfo.getIcon();
        if (mdrawable_info != null) {
            mdrawable_info.mutate();
            mdrawable_info.setColorFilter(getResources().getColor(R.color.colorBlue), PorterDuff.Mode.SRC_ATOP);
        }

        // Runs after the menu items are found, so setMenuButtons can set their visibility.
        setMenuButtons();
        return true;
    }

    @Override
    public void onBackPressed() {
        // The superclass pops the top entry, or finishes at the root, before the toolbar and
        // banner are refreshed against the new back stack.
        super.onBackPressed();
        setMenuButtons();
        showBanner(true);
    }

    public void rateUs() {
        try {
            // The market URI opens a store app. If nothing can handle it, the same listing opens
            // as a web page.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + this.getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id="
                            + this.getPackageName())));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow acts the same as the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_info: {
                // Exercise entries are named "exercise" plus the id, so "exercise12" selects the
                // exercise dialog. List entries such as "exerMenuScales" or "exercMenu" do not
                // contain "exercise" and get the feedback dialog.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0 &&
                        getSupportFragmentManager().getBackStackEntryAt
                                (getSupportFragmentManager().getBackStackEntryCount() - 1)
                                .getName().contains("exercise")) {
                    showInfoDialog(false);
                } else {
                    showInfoDialog(true);
                }
                return true;
            }
            case R.id.menu_settings: {
                // Settings is pushed under the name "settings" with both items hidden; going back
                // restores them through setMenuButtons.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment, new SettingsFragment())
                        .addToBackStack("settings")
                        .commit();
                actionBar.setDisplayHomeAsUpEnabled(true);
                menuSettings.setVisible(false);
                menuInfo.setVisible(false);
                getSupportActionBar().setTitle("Settings");
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public void setAppBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    //Get Volume threshold for Pitch detection (Threshold)
    public int getThreshold() {
        // The preference holds a positive number and is returned negated, so the default 80
        // becomes -80.
        return -prefs.getInt("volume_threshold", 80);
    }

    public void startExercise(String exerID, String menuTitle) {
        // Every exercise start goes through the interstitial counter before the fragment changes.
        showInterstitialAd();
        ExerciseFragment exerciseFragment = new ExerciseFragment(exerID, menuTitle);
        FragmentTransaction ft;
        ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment, exerciseFragment);
        // The "exercise" prefix in this name is what showBanner and the info item look for.
        ft.addToBackStack("exercise" + exerID);
        ft.commit();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    public void popBackStack() {
        // This pop is queued rather than immediate, and it does not refresh the menu items or the
        // banner as onBackPressed does.
        getSupportFragmentManager().popBackStack();
    }

    //Show or hide banner ad
    public void showBanner(boolean show) {
        if (show) {
            // The banner is hidden while an exercise is the top entry and shown otherwise; it
            // stays untouched if ads were never initialized.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0 && getSupportFragmentManager().getBackStackEntryAt
                    (getSupportFragmentManager().getBackStackEntryCount() - 1).getName().contains("exercise")) {
                if (mBannerAd != null) mBannerAd.setVisibility(View.GONE);
            } else {
                if (mBannerAd != null) mBannerAd.setVisibility(View.VISIBLE);
            }
        } else {
            if (mBannerAd != null) mBannerAd.setVisibility(View.GONE);
        }
    }

    public void showMenu(String title, String menuFlag) {
        // Only the "Random" flag gets the plain list. Any other flag gets the tabbed screen, and
        // both are pushed under "exerMenu" plus the title.
        if (menuFlag.equals("Random")) {
            ExercisesListFragment menuFragment = new ExercisesListFragment(title, menuFlag);
            FragmentTransaction ft;
            ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment, menuFragment);
            ft.addToBackStack("exerMenu" + title);
            ft.commit();
            actionBar.setDisplayHomeAsUpEnabled(true);
        } else {
            ExercisesTabs tabsFragment = new ExercisesTabs(title, menuFlag);
            FragmentTransaction ft;
            ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment, tabsFragment);
            ft.addToBackStack("exerMenu" + title);
            ft.commit();
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    //Handles click action item on the main menu
    public void onMenuClick(int item) {
        // Settings is hidden for any item value, even one other than 1 or 2 that pushes no screen.
        menuSettings.setVisible(false);
        if (item == 1) {
            NoteDetector noteDetectorFragment = new NoteDetector();
            FragmentTransaction ft;
            ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment, noteDetectorFragment);
            ft.addToBackStack("noteDetector");
            ft.commit();
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (item == 2) {
            // The categories list is pushed under "exercMenu", which setMenuButtons treats like
            // any other non-root entry.
            ExercisesListFragment categoriesMenu = new ExercisesListFragment("categories", "Categories");
            FragmentTransaction ft;
            ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment, categoriesMenu);
            ft.addToBackStack("exercMenu");
            ft.commit();
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
}
