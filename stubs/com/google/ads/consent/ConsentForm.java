/*
 * Stand-in for the ads consent library, which no registry serves: own code with only the members
 * the app calls. There is no consent server here, so the location is unknown and the status is the
 * one the user last chose in the consent form (UNKNOWN until then).
 */
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;

import java.net.URL;

/** A plain dialog offering the ad options chosen on the builder. */
public class ConsentForm {
    private final Builder builder;

    private ConsentForm(Builder builder) {
        this.builder = builder;
    }

    public void load() {
        builder.listener.onConsentFormLoaded();
    }

    public void show() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(builder.context)
                .setTitle("Ads consent")
                .setMessage("Ads keep this app free. Choose how they may use your data. Privacy policy: "
                        + builder.privacyUrl)
                .setCancelable(false);
        if (builder.personalized)
            dialog.setPositiveButton("Personalised ads", (d, which) -> close(ConsentStatus.PERSONALIZED));
        if (builder.nonPersonalized)
            dialog.setNegativeButton("Non-personalised ads", (d, which) -> close(ConsentStatus.NON_PERSONALIZED));
        dialog.show();
        builder.listener.onConsentFormOpened();
    }

    private void close(ConsentStatus status) {
        ConsentInformation.getInstance(builder.context).setConsentStatus(status);
        builder.listener.onConsentFormClosed(status, false);
    }

    public static class Builder {
        private final Context context;
        private final URL privacyUrl;
        private ConsentFormListener listener;
        private boolean personalized;
        private boolean nonPersonalized;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalized = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalized = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
