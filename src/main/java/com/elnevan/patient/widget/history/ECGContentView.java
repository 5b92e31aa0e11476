/*
 * Shows one saved ECG record as a history row and keeps its upload badge up to date.
 * setStorageData fills in the type, time span, pulse, diagnosis and note. If the record is not yet
 * uploaded, it also registers the row with SyncManager, so that onUpdate and onResult can change
 * the badge later. A click either posts the record for upload or opens a viewer fragment for the
 * stored file. A static helper grades a rhythm byte buffer.
 */
package com.elnevan.patient.widget.history;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrinex.tkecg.fragment.ECGProgramFragment;
import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.FontUtils;
import com.elnevan.patient.api.MathUtils;
import com.elnevan.patient.command.CommandManager;
import com.elnevan.patient.command.FragmentCommand;
import com.elnevan.patient.fragment.BaseFragment;
import com.elnevan.patient.measure.ecg.ECGDiagnoticList;
import com.elnevan.patient.measure.ecg.STParse;
import com.elnevan.patient.storage.ECGStorageData;
import com.elnevan.patient.sync.SyncManager;
import com.elnevan.patient.sync.SyncSingleDataInterface;
import com.elnevan.patient.widget.Toast;

import java.io.File;

@SuppressLint("ShowToast")
public class ECGContentView extends LinearLayout implements ExpandedView, OnClickListener, SyncSingleDataInterface {
	private TextView ecgTimeText;
	private TextView ecgPusleText;
	private TextView ecgServiceText;
	private TextView ecgServiceTitle;
	private TextView ecgReportText;
	private TextView ecgTypeText;
	private View homeView;
	/**
	 * Record now bound to this row; the click handlers and the sync callbacks all read it, so
	 * setStorageData must run before any of them.
	 */
	private ECGStorageData data;
	private View lookButton;
	/**
	 * Upload badge: it shows the upload state and, while the record is not uploaded, is also the
	 * button that starts an upload.
	 */
	private TextView progress;

	public ECGContentView(Context context) {
		super(context);
		this.setOrientation(LinearLayout.HORIZONTAL);
		// Inflated without a parent and then added with match-parent size, so the layout's own
		// root params are not applied.
		homeView = LayoutInflater.from(context).inflate(R.layout.axis_item_view, null);
		this.addView(homeView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		initalize();
	}

	private void initalize() {
		ecgTimeText = (TextView) homeView.findViewById(R.id.ecg_content_time);
		ecgPusleText = (TextView) homeView.findViewById(R.id.ecg_content_beat);
		ecgServiceText = (TextView) homeView.findViewById(R.id.ecg_content_service);
		ecgReportText = (TextView) homeView.findViewById(R.id.ecg_content_report);
		ecgTypeText = (TextView) homeView.findViewById(R.id.ecg_content_type);
		ecgServiceTitle = (TextView) homeView.findViewById(R.id.ecg_service_title);
		progress = (TextView) homeView.findViewById(R.id.axis_item_image);
		lookButton = homeView.findViewById(R.id.ecg_history_look);
		lookButton.setOnClickListener(this);
	}

	public void setStorageData(ECGStorageData data) {
		this.data = data;

		// 类型
		setType(data.getType());

		// 时间
		setMeasureTime(data.getMeasuretime(), data.getEndTime());

		// 脉搏
		setPulse(data.getPusleData());

		// 诊断
		String content = STParse.getStringByRhythm(data.getRhythmBuffer());
		// When the rhythm text equals the ecg_result3 string, disease name 1 replaces it;
		// otherwise the final character of the text is dropped, so the text must not be empty.
		if (content.equals(DfthMonitorApplication.getStringRes(R.string.ecg_result3)))
			content = ECGDiagnoticList.getInstance(DfthMonitorApplication.getInstance()).getDiseaseName(1);
		else
			content = content.substring(0, content.length() - 1);
		setServiceReport(FontUtils.SBCchange(content));

		// 医嘱
		setService(FontUtils.SBCchange(data.getInfo()));

		// A positive last upload time marks the record as uploaded: the badge turns green and
		// disabled, and no listener is passed to SyncManager, so no progress comes back to this
		// row.
		if (data.getLastUploadTime() > 0) {
			progress.setText(R.string.have_uploaded);
			progress.setEnabled(false);
			progress.setBackgroundResource(R.drawable.selector_circle_green);
			SyncManager.setData(data, null);
		} else {
			progress.setText(R.string.have_no_upload);
			progress.setBackgroundResource(R.drawable.selector_circle_yellow);
			progress.setEnabled(true);
			// Only a record that is not uploaded gets a clickable badge; a click posts it through
			// the axis_item_image branch of onClick.
			progress.setOnClickListener(this);
			SyncManager.setData(data, this);
		}

	}

	@Override
	public void extandedView() {
		ecgServiceText.setSingleLine(false);
		ecgReportText.setSingleLine(false);
		String info = (ecgServiceText.getText().toString());
		// The note section is shown only when the note is real text; the noserviceinfo placeholder
		// string keeps it hidden even when expanded.
		if (!DfthMonitorApplication.getStringRes(R.string.noserviceinfo).equals(info)) {
			ecgServiceText.setVisibility(VISIBLE);
			ecgServiceTitle.setVisibility(VISIBLE);
		}
		requestLayout();
	}

	@Override
	public void foldView() {
		ecgServiceText.setVisibility(GONE);
		ecgServiceTitle.setVisibility(GONE);
		ecgServiceText.setSingleLine(true);
		ecgReportText.setSingleLine(true);
		this.requestLayout();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.axis_item_image:
			SyncManager.postData(data, this);
			break;
		case R.id.ecg_history_look:
			BaseFragment fragment;
			// The file must still exist; a 1-lead record opens the library fragment with the whole
			// record, any other lead count opens the app fragment with the path and type.
			File file = new File(data.getStoragePath());
			if (file.exists()) {
				if (data.getLines() == 1)
					fragment = new ECGProgramFragment(data);
				else
					fragment = new com.elnevan.patient.fragment.ECGProgramFragment(data.getStoragePath(),
							data.getType());
				// Casts the context, so this row must live inside a HomeActivity or the click
				// throws.
				FragmentCommand command = new FragmentCommand((HomeActivity) getContext(), fragment, R.id.content_frame);
				CommandManager.getInstance().go(command);
			} else {
				Toast.makeText(getContext(), R.string.history_ecg_file_lost);
			}

			break;
		}
	}

	/**
	 * 诊断时刻
	 * 
	 * @param measureTime
	 */
	public void setMeasureTime(long measureTime, long endTime) {
		// Builds the start date, two spaces, then start and end clock times joined by a dash.
		StringBuilder sb = new StringBuilder();
		sb.append(MathUtils.getStartEndTimeByLong(measureTime)).append("  ");
		sb.append(MathUtils.getTime(measureTime)).append("-").append(MathUtils.getTime(endTime));
		ecgTimeText.setText(sb.toString());
	}

	/**
	 * 脉搏
	 */
	public void setPulse(int pusle) {
		ecgPusleText.setText(pusle + " bpm");
	}

	/**
	 * 结果
	 */
	public void setServiceReport(String report) {
		ecgReportText.setText(report);
	}

	public void setService(String info) {
		ecgServiceText.setText(info);
	}

	/**
	 * 心电类型
	 */
	public void setType(int type) {
		String result = "";
		// Type 0 shows the normal label; every other value shows the baseline label.
		if (type == 0) {
			// 正常
			result = DfthMonitorApplication.getStringRes(R.string.ecg_type_normal);
		} else {
			// 基线
			result = DfthMonitorApplication.getStringRes(R.string.ecg_type_base);
		}
		ecgTypeText.setText(result);
	}

	/**
	 * Needs at least 39 bytes. Bytes 14 to 38 are checked first: any of the six listed codes
	 * returns 2 at once. Any byte above 0x01 sets a flag, and since Java bytes are signed, values
	 * from 0x80 up count as negative and never set it. Next, any of bytes 0 to 11 between 0x1A and
	 * 0x1E returns 1. Failing that, the result is 1 if the flag is set, else 0. Example: only
	 * ch[20]=0x05 set gives 1.
	 */
	public static int isEmergency(byte[] ch) {
		boolean flag = false;
		for (int i = 14; i < 39; i++) {
			switch (ch[i]) {
			case 0x0A:
			case 0x0C:
			case 0x0F:
			case 0x10:
			case 0x25:
			case 0x14:
				return 2;
			}
			if (ch[i] > 0x01) {
				// 有心电出现
				flag = true;
			}
		}
		for (int i = 0; i < 12; i++) {
			// 有断开
			if (ch[i] > 0x19 && ch[i] < 0x1f)
				return 1;
		}
		return flag ? 1 : 0;
	}

	@Override
	public void onUpdate(ECGStorageData data, int percent) {

		// Rows are recycled by the list, so a callback is applied only if its record has the same
		// measure time as the record now bound here.
		if (data.getMeasuretime() == this.data.getMeasuretime()) {
			// A percent of -1 shows the waiting text instead of a number.
			if (percent == -1) {
				progress.setText(R.string.wait_upload);
			} else
				progress.setText(percent + "%");
		}

	}

	@Override
	public void onResult(ECGStorageData data, int result) {
		if (data.getMeasuretime() == this.data.getMeasuretime()) {
			// Results 1 and 2 both mark the record uploaded, and only 2 adds a toast. Results 0, 3
			// and 4 reset the text but leave the badge colour and enabled state unchanged. Any
			// other value is ignored.
			if (result == 1) {
				progress.setText(R.string.have_uploaded);
				progress.setEnabled(false);
				progress.setBackgroundResource(R.drawable.selector_circle_green);
			} else if (result == 2) {
				progress.setText(R.string.have_uploaded);
				progress.setEnabled(false);
				progress.setBackgroundResource(R.drawable.selector_circle_green);
				Toast.makeText(getContext(), R.string.have_uploaded_done);
			} else if (result == 0) {
				progress.setText(R.string.have_no_upload);
				Toast.makeText(getContext(), R.string.no_network);
			} else if (result == 4 || result == 3) {
				progress.setText(R.string.have_no_upload);
			}
		}

	}

}
