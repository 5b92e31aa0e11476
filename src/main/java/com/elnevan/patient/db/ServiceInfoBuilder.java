package com.elnevan.patient.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.elnevan.patient.api.ServiceInfoModel;

/**
 * Maps a row of table service_info (serviceInformation_time, service_information) to
 * ServiceInfoModel and back; caseid is left to the database.
 */
public class ServiceInfoBuilder implements DatabaseBuilder<ServiceInfoModel> {

	@Override
	public ServiceInfoModel build(Cursor cursor) {
		ServiceInfoModel model = new ServiceInfoModel();
		// The cursor must hold both columns; getColumnIndex gives -1 for a missing one.
		model.setServiceTime(cursor.getLong(cursor.getColumnIndex("serviceInformation_time")));
		model.setInfoContent(cursor.getString(cursor.getColumnIndex("service_information")));
		return model;
	}

	@Override
	public ContentValues deconstruct(ServiceInfoModel model) {
		ContentValues values = new ContentValues();
		values.put("serviceInformation_time", model.getServiceTime());
		// A null content is stored as SQL NULL.
		values.put("service_information", model.getInfoContent());
		return values;
	}
}
