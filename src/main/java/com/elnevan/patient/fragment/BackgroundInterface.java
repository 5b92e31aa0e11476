/*
 * Contract for adding, removing and refreshing a view's background.
 */
package com.elnevan.patient.fragment;

import android.view.View;

public interface BackgroundInterface {

  View addBackground(View view);

  void removeBackground();

  void updateBackground();
}
