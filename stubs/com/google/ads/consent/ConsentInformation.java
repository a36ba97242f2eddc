/*
 * Stand-in for the ads consent library, which no registry serves: own code with only the members
 * the app calls. There is no consent server here, so the location is unknown and the status is the
 * one the user last chose in the consent form (UNKNOWN until then).
 */
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

public class ConsentInformation {
    private static final String STATUS = "consent_status";
    private final SharedPreferences prefs;

    private ConsentInformation(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("ConsentInformation", Context.MODE_PRIVATE);
    }

    /** The state lives in the app's preferences, so every instance sees the same status. */
    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    /** Reports the stored status; the publisher ids have no server to go to. */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        listener.onConsentInfoUpdated(getConsentStatus());
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(prefs.getString(STATUS, ConsentStatus.UNKNOWN.name()));
    }

    void setConsentStatus(ConsentStatus status) {
        prefs.edit().putString(STATUS, status.name()).apply();
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
