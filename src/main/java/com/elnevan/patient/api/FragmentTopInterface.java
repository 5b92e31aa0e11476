/*
 * Declares two no-argument callbacks, add and save, for implementers.
 */
package com.elnevan.patient.api;

public interface FragmentTopInterface {
    public void add();
    public void save();

}
