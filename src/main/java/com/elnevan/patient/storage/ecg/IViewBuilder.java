/*
 * Contract for building a View that is bound to a model.
 */
package com.elnevan.patient.storage.ecg;

import android.view.View;

import com.elnevan.patient.api.IModel;

public interface IViewBuilder {
	public View buildView(IModel model, Object[] args);
}
