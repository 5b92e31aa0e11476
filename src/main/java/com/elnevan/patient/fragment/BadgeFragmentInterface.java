/*
 * Declares one callback, clearPref, which implementing classes must provide.
 */
package com.elnevan.patient.fragment;

public interface BadgeFragmentInterface {
    void clearPref();
}
