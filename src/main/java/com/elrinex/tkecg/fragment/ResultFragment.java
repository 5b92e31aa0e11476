/*
 * Shows the result screen after an ECG measurement, built from an ECGEndResult and a result type.
 * Only the result is kept across recreation: it is saved under KEY and restored in onCreate.
 * onChildCreateView inflates the layout, and initalizeView binds the widgets, sets their colors
 * and fills in the texts. setResultContent turns the processed report into HTML, and updateView
 * swaps each link in it for a URLSpanListener. All URLSpanListener spans share
 * currentDisplayDisease, which picks each link's color.
 */
package com.elrinex.tkecg.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrinex.tkecg.ecg.result.ECGEndResult;
import com.elrinex.tkecg.widget.HeartIndexView;
import com.elrinex.tkecg.widget.UnionView;
import com.elrinex.tkecg_h01.drawable.TrucDrawable;
import com.elrinex.tkecg_h01.ecg.ECGData;
import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.TimeUtils;
import com.elnevan.patient.fragment.BaseFragment;
import com.elnevan.patient.measure.ecg.DiseaseModel;
import com.elnevan.patient.measure.ecg.ECGDiagnoticList;

/**
 * 测试结果界面
 * 
 */
@SuppressLint("ValidFragment")
public class ResultFragment extends BaseFragment {
	private static final String TAG = "ResultFragment";

    /** 新手引导测试 */
	public static final int GUIDE_RESULT = 0;

    /** 正常测试 */
	public static final int NORMAL_RESULT = 1;

	private TextView mResultReport;
	private TextView mResultPVC;
	private TextView mResultEval;

	private UnionView mHeart;
	private UnionView mOther;

	private HeartIndexView mHeartIndexView;

	/** 分享 */
	private Button mShareButton;

	/** 炫耀 */
	private Button mFlauntButton;

	/** 完成 */
	private Button mDone;

	/**
	 * Linked disease name last chosen through a URLSpanListener, or "" when none is chosen yet;
	 * every listener reads and writes this one field because they are inner-class instances.
	 */
	private String currentDisplayDisease = "";

	private ECGEndResult mResult;
	/**
	 * Either GUIDE_RESULT or NORMAL_RESULT; read only by onKeyUp.
	 */
	private int mType;

	/** 症状相关介绍 区域 */
	private LinearLayout mThirdLayout;

	/**
	 * Bundle key under which mResult is saved and restored.
	 */
	private final String KEY = "result";

	private TextView mResultSp;

    /** 提示内容，比如报警等 */
	private TextView mTipesResult;

    /** 默认构造方法 */
	public ResultFragment() {

	}

    /** 通过心电数据、结果类型构建 */
	public ResultFragment(ECGEndResult result, int type) {
		this();
		// mStatus and mName are inherited from BaseFragment; this constructor also supplies the
		// result and the type that the rest of the class reads.
		mStatus = 0x100000010l;
		mName = DfthMonitorApplication.getStringRes(R.string.ecg_result);
		mResult = result;
		mType = type;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// putParcelable requires ECGEndResult to be Parcelable; onCreate reads it back under the
		// same key.
		outState.putParcelable(KEY, mResult);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without saved state the constructor's value stays; initalizeView dereferences mResult,
		// so it must be non-null by then.
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY)) {
			mResult = (ECGEndResult) savedInstanceState.get(KEY);
		}
	}

	@Override
	protected View onChildCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.result, null);
		initalizeView(v);
		return v;
	}

	/**
	 * 输出心电测试结果的内容
	 * @param parent
	 */
	private void initalizeView(View parent) {
		mResultReport = (TextView) parent.findViewById(R.id.result_report);
		mResultPVC = (TextView) parent.findViewById(R.id.result_pvc_count);
		mResultEval = (TextView) parent.findViewById(R.id.result_eval);
		mHeart = (UnionView) parent.findViewById(R.id.heart);
		mOther = (UnionView) parent.findViewById(R.id.other);
		mHeartIndexView = (HeartIndexView) parent.findViewById(R.id.heart_index);
		mShareButton = (Button) parent.findViewById(R.id.result_share);
		mFlauntButton = (Button) parent.findViewById(R.id.result_flaunt);
		mDone = (Button) parent.findViewById(R.id.result_done);
		mThirdLayout = (LinearLayout) parent.findViewById(R.id.result_third);
		mResultSp = (TextView) parent.findViewById(R.id.result_sp_count);
		mTipesResult = (TextView) parent.findViewById(R.id.result_tips);
		// INVISIBLE rather than GONE keeps their space in the layout.
		mDone.setVisibility(View.INVISIBLE);
		mThirdLayout.setVisibility(View.INVISIBLE);

		mResultReport.setTextColor(DfthMonitorApplication.getColorRes(R.color.history_details_report));
		mResultPVC.setTextColor(DfthMonitorApplication.getColorRes(R.color.history_details_pvc));
		mResultSp.setTextColor(DfthMonitorApplication.getColorRes(R.color.history_details_pvc));
		mResultEval.setTextColor(DfthMonitorApplication.getColorRes(R.color.history_details_eval));

		mShareButton.setTextColor(DfthMonitorApplication.getColorRes(R.color.result_share_button_text));
		mFlauntButton.setTextColor(DfthMonitorApplication.getColorRes(R.color.result_flaunt_button_text));

		setResultContent();
		// Label resource followed by the count and "次", e.g. label + 3 + "次".
		mResultPVC.setText(DfthMonitorApplication.getStringRes(R.string.ecg_pvc_count) + mResult.getLocal().getPVCCount() + "次");
		mResultSp.setText(DfthMonitorApplication.getStringRes(R.string.ecg_sp_count) + mResult.getLocal().getSPCount() + "次");
		mResultEval.setText(DfthMonitorApplication.getStringRes(R.string.ecg_eval) + ECGData.getEcgEval(mResult.getData().mEcgIndex));

		// Each button gets its own TrucDrawable instance.
		mShareButton.setBackgroundDrawable(new TrucDrawable());
		mFlauntButton.setBackgroundDrawable(new TrucDrawable());
		mDone.setBackgroundDrawable(new TrucDrawable());

		mTipesResult.setTextColor(DfthMonitorApplication.getColorRes(R.color.result_soft_text));
	}

    /** 设置结果的显示内容 */
	private void setResultContent() {
		// analyseString may reshape the text before Html.fromHtml turns anchor tags into URLSpans.
		String content = analyseString(mResult.processData());
		mResultReport.setText(Html.fromHtml(content));
		// Besides routing taps to ClickableSpans, setting a movement method makes the TextView
		// keep its text as Spannable, which updateView checks for.
		mResultReport.setMovementMethod(LinkMovementMethod.getInstance());
		updateView(true);

		mHeartIndexView.setHeartIndex(mResult.getData().getECGIndex());

		// Order is max, min, average heart rate, matched by position to the labels in
		// R.array.heart.
		String[] contents = {
			String.valueOf(mResult.getLocal().getMax_hr()), 
			String.valueOf(mResult.getLocal().getMin_hr()), 
			String.valueOf(mResult.getLocal().getAver_hr())
		};
		mHeart.setContent(this.getActivity().getResources().getStringArray(R.array.heart), contents);

		// Measured duration is end time minus start time, formatted by TimeUtils.getMAS, then the
		// beat count, matched to R.array.other.
		contents = new String[] {
			TimeUtils.getMAS(mResult.getData().getEndTime() - mResult.getData().getMeasureTime()),
			String.valueOf(mResult.getLocal().getBeatCount())
		};
		mOther.setContent(getActivity().getResources().getStringArray(R.array.other), contents);
	}

	private void updateView(boolean isFirst) {
		// Rebuilds the report text so that each URLSpan becomes a URLSpanListener over the same
		// range; if the text is not Spannable it is left unchanged.
		CharSequence chars = mResultReport.getText();
		if (chars instanceof Spannable) {
			Spannable sp = (Spannable) chars;
			int end = chars.length();

			URLSpan urls[] = sp.getSpans(0, end, URLSpan.class);

			SpannableStringBuilder style = new SpannableStringBuilder(chars);

			// clearSpans drops every span on the copy, including any non-link styling from
			// fromHtml; only the link ranges are put back.
			style.clearSpans();
			for (URLSpan url : urls) {
				// The span's visible text becomes the disease name the listener looks up.
				String str = sp.subSequence(sp.getSpanStart(url), sp.getSpanEnd(url)).toString();
				URLSpanListener listener = new URLSpanListener(str);
				// EXCLUSIVE_INCLUSIVE lets text inserted at the span's end join the span.
				style.setSpan(listener, sp.getSpanStart(url), sp.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				if (isFirst && urls[0].equals(url)) {
				}
			}
			mResultReport.setText(style);
		}
	}

	private void setUrlSpan() {

	}

    /** 获取疾病的描述 */
	private String getStringExplain(String string) {
		// Linear search for the first disease whose Chinese name equals string; returns its
		// explanation, or null if none matches. string must be non-null.
		String str = null;
		for (DiseaseModel disease : ECGDiagnoticList.getInstance(getActivity()).get_symbols()) {
			if (string.equals(disease.getDisease_ch())) {
				str = disease.getExplain();
				break;
			}
		}
		return str;
	}

	private String analyseString(String string) {
		// Splits once at the first full-width colon; with no colon the whole string is kept and
		// displayHealthContent runs.
		String[] parts = string.split("：", 2);
		String stringToHtml;
		if (parts.length > 1) {
			stringToHtml = parts[0] + "：";
			// String.split drops trailing empty pieces, so "结论：A,B," is rebuilt as "结论：A,B".
			String[] subParts = parts[1].split(",");
			for (int i = 0; i < subParts.length; i++) {
				if (subParts[i] != null) {
					stringToHtml += subParts[i];
				}
				if (i != subParts.length - 1) {
					stringToHtml += ",";
				}
			}
		} else {
			stringToHtml = parts[0];
			displayHealthContent();
		}

		return layoutText(stringToHtml);
	}

    /** 重新组织文本的排版 */
	private String layoutText(String str) {
		// Appends the characters of str one by one, in order.
		String result = "";
		char[] chars = str.toCharArray();
		for (char c : chars) {
			result += c;
			if ((c <= 'z' && c >= 'a') || (c <= 'Z' && c >= 'A') || (c <= '9' && c >= '0')) {
				result = "" + result;
			}
		}
		return result;
	}

	private void displayHealthContent() {
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// True only for NORMAL_RESULT; GUIDE_RESULT or any other type gives false.
		return mType == NORMAL_RESULT;
	}

    /**
     * 按照字符处理，主要处理下划线
     */
	class URLSpanListener extends ClickableSpan {
		/**
		 * Linked text, used both as the lookup key for the explanation and to compare with
		 * currentDisplayDisease.
		 */
		private String str;

		public URLSpanListener(String str) {
			this.str = str;
		}

		@Override
		public void onClick(View widget) {
			// Only a name with a known explanation becomes the current one; an unknown name leaves
			// the selection as it was.
			if (!currentDisplayDisease.equals(str)) {
				String string = getStringExplain(str);
				if (string != null) {
					currentDisplayDisease = str;
				}
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Before any selection every link uses the _p color; after one, the selected link
			// keeps _p and the others switch, e.g. with current "A", link "A" stays _p and link
			// "B" turns the plain link color. All links are underlined.
			if (!currentDisplayDisease.equals(str) && !currentDisplayDisease.equals("")) {
				ds.setColor(DfthMonitorApplication.getColorRes(R.color.result_disease_link));
				ds.setUnderlineText(true);
			} else {
				ds.setColor(DfthMonitorApplication.getColorRes(R.color.result_disease_link_p));
				ds.setUnderlineText(true);

			}
		}

		public void show() {
			// Same as onClick, but without first checking whether str is already current.
			String string = getStringExplain(str);
			if (string != null) {
				currentDisplayDisease = str;
			}
		}

	}

}
