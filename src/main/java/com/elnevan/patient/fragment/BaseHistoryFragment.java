/*
 * Base for history screens holding a HistoryBaseView of T; subclasses supply paging and view
 * refresh.
 */
package com.elnevan.patient.fragment;

import android.annotation.SuppressLint;

import com.elnevan.patient.widget.history.HistoryBaseView;

@SuppressLint("ValidFragment")
public abstract class BaseHistoryFragment<T> extends BaseFragment{

  HistoryBaseView<T> historyView;

  protected abstract void getMoreData();

  protected abstract void updateView();

}
