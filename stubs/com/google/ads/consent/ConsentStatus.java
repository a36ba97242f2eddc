/*
 * Stand-in for the ads consent library, which no registry serves: own code with only the members
 * the app calls. There is no consent server here, so the location is unknown and the status is the
 * one the user last chose in the consent form (UNKNOWN until then).
 */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
