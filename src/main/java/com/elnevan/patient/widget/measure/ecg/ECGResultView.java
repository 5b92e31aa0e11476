/*
 * Shows an ECG end result whose diagnoses become clickable links, with a second text view
 * explaining the selected one. analyseString turns the result into HTML, and updateView then swaps
 * each URL span for a URLSpanListener, so a click selects a diagnosis instead of following the
 * link. currentDisplayDisease holds the selection, sets the link colors and stops a diagnosis from
 * being selected twice.
 */
package com.elnevan.patient.widget.measure.ecg;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.measure.ecg.DiseaseModel;
import com.elnevan.patient.measure.ecg.ECGDiagnoticList;
import com.elnevan.patient.measure.result.ECGEndResult;

import java.io.IOException;
import java.io.InputStream;

public class ECGResultView extends LinearLayout {
	private ECGEndResult ecgResult;
	private TextView ecgResultView;
	private TextView ecgDiseaseView;
	/**
	 * An empty value means nothing is selected yet, and every link then draws in the high color.
	 */
	private String currentDisplayDisease = "";
	/**
	 * Each inserted link takes the next number as its href, starting at 0.
	 */
	private int hrefCount = 0;

	public ECGResultView(Context context, ECGEndResult ecgResult) {
		super(context);
		this.ecgResult = ecgResult;
		initalize();
	}

	private void initalize() {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.ecg_result, null);
		ecgResultView = (TextView) view.findViewById(R.id.ecg_result_text);
		// Both views must be found before analyseString runs, because a result without a colon
		// writes the health text into ecgDiseaseView.
		ecgDiseaseView = (TextView) view.findViewById(R.id.ecg_disease_explain);

		String html = analyseString(ecgResult.processData());
		ecgResultView.setText(Html.fromHtml(html));
		ecgResultView.setMovementMethod(LinkMovementMethod.getInstance());
		updateView(true);
		addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	private void updateView(boolean isFirst) {
		CharSequence chars = ecgResultView.getText();
		if (chars instanceof Spannable) {
			Spannable sp = (Spannable) chars;
			int end = chars.length();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			// Old spans, including the HTML underline style, are dropped. Each link range then
			// gets a URLSpanListener, and on the first build the first link's explanation is shown
			// at once.
			SpannableStringBuilder style = new SpannableStringBuilder(chars);
			style.clearSpans();// should clear old spans
			for (URLSpan url : urls) {
				String str = sp.subSequence(sp.getSpanStart(url),
						sp.getSpanEnd(url)).toString();
				URLSpanListener listener = new URLSpanListener(str);
				style.setSpan(listener, sp.getSpanStart(url),
						sp.getSpanEnd(url),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				if (isFirst && urls[0].equals(url))
					listener.show();
			}
			ecgResultView.setText(style);
		}
	}

	private String getStringExplain(String string) {
		String explain = null;
		for (DiseaseModel s : ECGDiagnoticList.getInstance(getContext())
				.get_symbols()) {
			if (string.contains(DfthMonitorApplication
					.getStringRes(R.string.ecg_st))) {
				// A name containing the ST resource text is cut to its last five characters before
				// it is compared.
				string = string.substring(string.length() - 5, string.length());
			}
			if (string.equals(s.getDisease_ch())) {
				explain = s.getExplain();
				break;
			}
		}
		// Returns null when no disease name matches.
		return explain;
	}

	private String analyseString(String string) {
		String[] parts = string.split(":");
		String stringToHtML = "";
		// For "R:A,B,C" this gives "R:", then links for A and B each followed by a comma, then
		// plain C. The last item is never a link, and text after a second colon is dropped.
		if (parts.length > 1) {
			stringToHtML = parts[0] + ":";
			String[] contents = parts[1].split(",");
			for (int i = 0; i < contents.length - 1; i++) {
				if (contents[i] != null) {
					stringToHtML = stringToHtML + insertString(contents[i]);
					stringToHtML = stringToHtML + ",";
				}
			}
			stringToHtML = stringToHtML
					+ contents[contents.length - 1];
		} else {
			displayHealthContent();
			stringToHtML = parts[0];
		}

		return layoutText(stringToHtML);
	}

	private String insertString(String str) {
		String left = "<a href = " + Integer.valueOf(hrefCount).toString()
				+ "><u style='color:red;'>";
		left = left + str + "</u></a>";
		hrefCount += 1;
		return left;
	}

	private String layoutText(String str) {
		String result = "";
		char[] chars = str.toCharArray();
		for (char c : chars) {
			result = result + c;
			if (c > 0x60 && c < 0x7b || c > 0x40 && c < 0x5b || c > 0x2f
					&& c < 0x3a) {
				result = "" + result;
			}
		}
		return result;
	}

	private void displayHealthContent() {
		AssetManager assets = DfthMonitorApplication.getInstance()
				.getResources().getAssets();
		InputStream in;
		try {
			in = assets.open("health.txt");
			String str = null;
			// One read of at most 4096 bytes is decoded with the platform default charset. On
			// IOException the view keeps its current text.
			byte[] bs = new byte[4096];
			int length = in.read(bs);
			str = new String(bs, 0, length);
			ecgDiseaseView.setText(str);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	class URLSpanListener extends ClickableSpan {
		private String str;

		public URLSpanListener(String str) {
			this.str = str;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// The selected link, or any link while nothing is selected, uses the high color; the
			// others use the low color.
			if (currentDisplayDisease.equals(str)
					|| currentDisplayDisease.equals("")) {
				ds.setColor(DfthMonitorApplication.getColorRes(R.color.high_color));
				ds.setUnderlineText(true);
			} else {
				ds.setColor(DfthMonitorApplication.getColorRes(R.color.low_color));
				ds.setUnderlineText(true);
			}
		}

		@Override
		public void onClick(View widget) {
			// A click on the current diagnosis, or on one without an explanation, changes nothing.
			// invalidate redraws the links in their new colors.
			if (!currentDisplayDisease.equals(str)) {
				String string = getStringExplain(str);
				if (string != null) {
					ecgDiseaseView.setText(string);
					currentDisplayDisease = str;
					performClick();
					ecgResultView.invalidate();
				}
			}
		}

		/**
		 * Makes the same selection as a click, without performClick or a redraw; it is used while
		 * the text is first built.
		 */
		public void show() {
			String string = getStringExplain(str);
			if (string != null) {
				ecgDiseaseView.setText(string);
				currentDisplayDisease = str;
			}
		}
	}
}
