/*
 * Shows one stored ECG record for review and lets the user jump playback to the findings listed in
 * its diagnosis text. Short records open the result file directly in load(); long ones hide the
 * root view and defer to the base class load, and this class's doInBackground, onProgressUpdate
 * and onPostExecute overrides then open the file, wire the views and reveal the root view. Both
 * paths meet in onProgressUpdate(50), which attaches the file to the progress bar, playback wave
 * and heart chart, registers listeners and fills the result text. Clickable red spans in that text
 * call waveJump, which moves the progress bar to a finding and tracks the selection in
 * currentDisplayDisease, mCurrentCount and mMaxCount. The arrow buttons then use those counters to
 * step through occurrences of one rhythm type.
 */
package com.elrinex.tkecg.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinex.tkecg.widget.ECGLookProgressBar;
import com.elrinex.tkecg.widget.ECGResultOther;
import com.elrinex.tkecg.widget.HeartChartView;
import com.elrinex.tkecg.widget.PlayBackWaveView;
import com.elrinex.tkecg.widget.UrlTextView;
import com.elrinex.tkecg.widget.WaveView;
import com.elrinex.tkecg_h01.api.PosListener;
import com.elrinex.tkecg_h01.ecg.ECGResultFile;
import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.DisplayUtils;
import com.elnevan.patient.dialog.DialogFactory;
import com.elnevan.patient.fragment.BaseFragment;
import com.elnevan.patient.measure.ecg.DiseaseModel;
import com.elnevan.patient.measure.ecg.ECGDiagnoticList;
import com.elnevan.patient.measure.ecg.ECGUtils;
import com.elnevan.patient.storage.ECGStorageData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({"ValidFragment", "DefaultLocale"})
public class ECGProgramFragment extends BaseFragment implements PosListener, WaveView.WaveRectChangeListener, View.OnClickListener, UrlTextView.UrlTouchListener {

    // Opened by load or doInBackground; stays null if the ECGResultFile constructor throws, and
    // then onProgressUpdate wires nothing.
    private ECGResultFile mFile;
    private ECGLookProgressBar mProgressBar;
    private PlayBackWaveView mPlayBackView;
    private UrlTextView mResultContent;
    private ECGResultOther mOtherView;
    private ImageView mBackDisease;
    private ImageView mNextDisease;

    // Name of the finding playback is positioned on; "" means no selection, and waveJump treats a
    // repeat of this value as a request to clear it.
    private String currentDisplayDisease = "";
    // Zero-based index of the occurrence shown, out of mMaxCount occurrences; both are -1 when
    // nothing is selected.
    private int mCurrentCount = -1;
    private int mMaxCount = -1;

    // Record metadata used for the start and end times, the storage path, the result text and the
    // evaluation line.
    private final ECGStorageData mData;
    private TextView mECGTips;
    private TextView mTotalTime;
    private ImageView mHeartView;
    private TextView mHeartText;
    private TextView mTimeText;
    private View mProgressBarLayout;
    private HeartChartView mHeartChartView;
    private TextView mSportStatus;
    private View mTopView;

    // Every span added by setDiseaseStyle, kept so resetDiseaseStyle can remove them before
    // styling the text again.
    private List<Object> mSpans = new ArrayList<Object>();
    private View mRootView;

    // The data must be non-null, because initalize and load read it while the view is being
    // created.
    public ECGProgramFragment(final ECGStorageData data) {
        this.mData = data;
        mStatus = 4294967312L;
    }

    @Override
    protected View onChildCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.history_look_ecg, null);
        initalize(mRootView);
        return mRootView;
    }

    // Views are looked up first because the no-argument initalize, load and show all use them;
    // load can run onProgressUpdate on this thread, so every view must already be found.
    private void initalize(final View parent) {
        mTotalTime = (TextView) parent.findViewById(R.id.ecg_look_total_time);
        mPlayBackView = (PlayBackWaveView) parent.findViewById(R.id.ecg_look_play_back_view);
        mOtherView = (ECGResultOther) parent.findViewById(R.id.ecg_result_other);
        mResultContent = (UrlTextView) parent.findViewById(R.id.ecg_look_content);
        mProgressBar = (ECGLookProgressBar) parent.findViewById(R.id.ecg_look_progress);
        mHeartChartView = (HeartChartView) parent.findViewById(R.id.ecg_heart_chart);
        mHeartView = (ImageView) parent.findViewById(R.id.histroy_heart);
        mECGTips = (TextView) parent.findViewById(R.id.ecg_look_tips);
        mHeartText = (TextView) parent.findViewById(R.id.ecg_look_bpm);
        mTimeText = (TextView) parent.findViewById(R.id.ecg_look_time);
        mSportStatus = (TextView) parent.findViewById(R.id.ecg_sport_status);
        mBackDisease = (ImageView) parent.findViewById(R.id.wave_left);
        mNextDisease = (ImageView) parent.findViewById(R.id.wave_right);
        mProgressBarLayout = parent.findViewById(R.id.progress_bar_layout);
        mTopView = parent.findViewById(R.id.url_top);
        initalize();
        mResultContent.setMovementMethod(LinkMovementMethod.getInstance());
        load();
        show();

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Title name taps reach onClick, which shows the explanation for the current finding;
        // onDestroy gives the listener back to the title view.
        mTitleView.userName.setOnClickListener(this);
    }

    // Threshold is 15 × 60 × 1000 = 900,000 ms; a record from measure time 0 to end time 1,200,000
    // (20 minutes) takes the background branch, and one ending at 600,000 opens inline.
    @Override
    protected void load() {
        // Records longer than 15 minutes are loaded in the background
        if (mData.getEndTime() - mData.getMeasuretime() > 15 * 60 * 1000) {
            // Stays hidden until onPostExecute makes it visible.
            mRootView.setVisibility(View.INVISIBLE);
            super.load();
        } else {
            try {
                mFile = new ECGResultFile(mData.getStoragePath());
            } catch (final Exception e) {
                e.printStackTrace();
            }
            // Same value the background path publishes, so both paths run the same wiring code.
            onProgressUpdate(50);
        }
    }

    // Needs a loaded mFile: the text comes from processData on the file's intertime, and the
    // evaluation line from the file's local data.
    private void setResultContent() {
        mOtherView.setOnClickListener(this, mFile);
        final StringBuilder b = new StringBuilder();
        b.append(mData.processData(mFile.getIntertime()));
        final SpannableString s = new SpannableString(b.toString());
        setDiseaseStyle(s, b.toString());
        mECGTips.setText(DfthMonitorApplication.getStringRes(R.string.ecg_eval)
                + mData.getECGEval(mFile.getLocal()));
        mResultContent.setText(s);
        mOtherView.setData(mFile);
    }

    // Only runs when the text is a SpannableString, as setResultContent sets it, and restores
    // every finding's colour and click target.
    private void resetDiseaseStyle() {
        if (mResultContent.getText() instanceof SpannableString) {
            final SpannableString s = (SpannableString) mResultContent.getText();
            for (final Object o : mSpans) {
                s.removeSpan(o);
            }
            setDiseaseStyle(s, s.toString());
        }
    }

    // Styling starts after the first full-width colon; with no colon indexOf returns -1, so start
    // is 0. Text holding the name of diagnosis 1 gets no spans. For "X：A,B" the colon is at 1 so
    // start is 2; the comma at 3 gives span "A" over [2,3) and start 4, and the last character
    // gives span "B" over [4,5).
    private void setDiseaseStyle(final SpannableString spannableString, final String chars) {
        int start = chars.indexOf("：") + 1;
        final String noDisease = ECGDiagnoticList.getInstance(getActivity()).getDiseaseName(1);
        if (!chars.contains(noDisease)) {
            // Zero extra parts means no separating comma; split drops trailing empty strings, so
            // "A," also takes this single-span branch.
            if (chars.split(",").length - 1 == 0) {
                final String str = chars.substring(start);
                URLSpanListener listener = new URLSpanListener(str);
                mSpans.add(listener);
                spannableString.setSpan(listener, start, chars.length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                ForegroundColorSpan span = new ForegroundColorSpan(DfthMonitorApplication.getColorRes(R.color.google_red));
                mSpans.add(span);
                spannableString.setSpan(span, start, chars.length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            } else {
                final char[] array = chars.toCharArray();
                for (int i = 0; i < array.length; i++) {
                    // The last character closes the final segment even when it is not a comma, and
                    // end is then the full length so that character is included.
                    if (array[i] == ',' || i == array.length - 1) {
                        int end = (i == array.length - 1 ? array.length : i);
						final String str = chars.substring(start, end);
						URLSpanListener listener = new URLSpanListener(str);
						spannableString.setSpan(listener, start, end,
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						mSpans.add(listener);
						ForegroundColorSpan span = new ForegroundColorSpan(DfthMonitorApplication.getColorRes(R.color.google_red));
						spannableString.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						mSpans.add(span);
						start = end + 1;
                    }
                }
            }
        }
    }

    // Remembers the segment text it covers; a click marks the text view through setIsUrl(true) and
    // then jumps playback to that finding.
    class URLSpanListener extends ClickableSpan {
        private String str;

        public URLSpanListener(String str) {
            this.str = str;
        }

        @Override
        public void onClick(View widget) {
            mResultContent.setIsUrl(true);
            waveJump(str);
        }

    }

    // Applies the fixed colours and heart image, and shows the record length computed as end time
    // minus measure time.
    private void initalize() {
        mResultContent.setTextColor(DfthMonitorApplication.getColorRes(R.color.history_details_report));
        mECGTips.setTextColor(DfthMonitorApplication.getColorRes(R.color.history_details_tips));
        mHeartText.setTextColor(DfthMonitorApplication.getColorRes(R.color.history_details_heart));
        mTimeText.setTextColor(DfthMonitorApplication.getColorRes(R.color.history_details_time));
        mProgressBarLayout.setBackgroundColor(
                DfthMonitorApplication.getColorRes(R.color.main_back_color));
        DisplayUtils.displayHaveCacheResImageSync(mHeartView, R.drawable.measure_heart);
        mTotalTime.setText(DfthMonitorApplication.getStringRes(R.string.ecg_look_history_total_time,
                ECGUtils.getECGRecordTime(mData.getEndTime()
                        - mData.getMeasuretime())));
    }

    // Callers pass View.VISIBLE or View.GONE for the back and next arrows.
    private void check(final int backVisible, final int nextVisible) {
        this.mBackDisease.setVisibility(backVisible);
        this.mNextDisease.setVisibility(nextVisible);
    }


    public interface DiseaseChange {
        public void diseaseChange(final int position);
    }


    // The title is empty with no selection or when the selection exactly equals the max or min
    // heart rate label; other findings use the what_ecg_disease format.
    public void show() {
        if (currentDisplayDisease.equals("") || currentDisplayDisease.equals(DfthMonitorApplication.getStringRes(R.string.ecg_max_hr)) ||
                currentDisplayDisease.equals(DfthMonitorApplication.getStringRes(R.string.ecg_min_hr))) {
            setTitleText("");
        } else {
            final String s = DfthMonitorApplication.getStringRes(R.string.what_ecg_disease, currentDisplayDisease);
            setTitleText(s);
        }
    }

    private void setTitleText(String s) {
        if (mTitleView != null) {
            mTitleView.userName.setText(s);
        }
    }

    // Returns the explanation of the first diagnosis model whose getDisease_ch equals the
    // argument, or null when none matches.
    private String getStringExplain(final String string) {
        String str = null;
        final ECGDiagnoticList list = ECGDiagnoticList.getInstance(getActivity());
        for (DiseaseModel s : list.get_symbols()) {
            if (string.equals(s.getDisease_ch())) {
                str = s.getExplain();
                break;
            }
        }
        return str;
    }

    // Same lookup, returning the model's type; type 5 is reported as 6, and -1 means no match.
    private int getIntExplain(final String string) {
        int rhythm = -1;
        final ECGDiagnoticList list = ECGDiagnoticList.getInstance(getActivity());
        for (DiseaseModel s : list.get_symbols()) {
            if (string.equals(s.getDisease_ch())) {
                rhythm = s.getType();
                if (rhythm == 5) {
                    rhythm = 6;
                }
                break;
            }
        }
        return rhythm;
    }

    // Called by the progress bar as playback moves; tag indexes the local file entries, and a tag
    // past their end gives heart rate 0.
    @Override
    public void posChange(final int pos, final ECGResultFile file, final int value, int tag) {
        int hr = tag >= mFile.getLocal().getFile().length ? 0 : mFile.mLocal.getFile()[tag]._hr;
        // A nonzero rate is shown; a zero rate is shown as blank only within the first 750
        // samples, three seconds at 250 samples per second, and otherwise the previous value
        // stays.
        if (hr != 0 || pos < 250 * 3) {
            setHr(hr);
        }
        // Tags 0 and 1 always end with a blank heart rate, even after setHr(hr) above.
        if (tag == 0 || tag == 1) {
            setHr(0);
        }
        // Position is a sample count at 250 per second, so pos 7500 is 30 seconds into the record.
        final String time = ECGUtils.getSampingTimeString(pos, 250);
        setRecordTime(time);
        if (mFile.getSportStatusFile() != null) {
            int status = mFile.getSportStatusFile().getStatus(pos);
            int color = R.color.google_yellow;
            // Status 0 shows green and peaceful, 200 shows orange and fastful, and any other value
            // keeps yellow and slowful.
            switch (status) {
                case 0:
                    color = R.color.google_green;
                    break;
                case 200:
                    color = R.color.google_orange;
                    break;
            }
            int text = R.string.sport_slowful;
            switch (status) {
                case 0:
                    text = R.string.sport_peaceful;
                    break;
                case 200:
                    text = R.string.sport_fastful;
                    break;
            }
            mSportStatus.setTextColor(DfthMonitorApplication.getColorRes(color));
            mSportStatus.setText(DfthMonitorApplication.getStringRes(text));
        }
    }

    // Pads to three digits: 72 gives "072 bpm", 120 gives "120 bpm", and 0 or less shows the
    // placeholder.
    @SuppressLint("DefaultLocale")
    private void setHr(final int hr) {
        String str;
        if (hr < 100 && hr > 0) {
            str = String.format("0%d bpm", hr);
        } else {
            if (hr <= 0) {
                str = " _ _ bpm";
            } else {
                str = String.format("%d bpm", hr);
            }
        }
        mHeartText.setText(str);
    }

    private void setRecordTime(final String time) {
        mTimeText.setText(time);
    }

    // Full-screen mode fades out the top area, hides the progress layout and switches the heart
    // chart to full screen; screenOut reverses each step.
    @Override
    public void screenIn() {
        Animation ani = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
        mTopView.setAnimation(ani);
        mTopView.setVisibility(View.GONE);
        mProgressBarLayout.setVisibility(View.GONE);
        mHeartChartView.setFullScreen(true);
    }

    @Override
    public void screenOut() {
        Animation ani = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
        mTopView.setAnimation(ani);
        mTopView.setVisibility(View.VISIBLE);
        mProgressBarLayout.setVisibility(View.VISIBLE);
        mHeartChartView.setFullScreen(false);
    }

    // Orientation callbacks need no action in this fragment.
    @Override
    public void screenHScreen() {

    }

    @Override
    public void screenVScreen() {

    }

    // An empty string or the current finding takes the reset branch, which clears the selection
    // and rebuilds the result text. Min and max heart rate jump to the file's peak position with
    // both arrows hidden. Any other finding resolves to a rhythm type and jumps to occurrence 0;
    // for type 13 with 3 occurrences, next becomes visible and back stays hidden.
    private void waveJump(final String string) {
        if (!currentDisplayDisease.equals(string) && !string.equals("")) {
            boolean bool = false;
            int rhythm = -1;
            if (string.contains(DfthMonitorApplication.getStringRes(R.string.ecg_min_hr))) {
                currentDisplayDisease = string;
                if (mProgressBar != null) {
                    mCurrentCount = 0;
                    mProgressBar.diseaseChange(mFile.getLocal().getMinHrPeak());
                    check(View.GONE, View.GONE);
                }
            } else if (string.contains(DfthMonitorApplication.getStringRes(R.string.ecg_max_hr))) {
                currentDisplayDisease = string;
                if (mProgressBar != null) {
                    mCurrentCount = 0;
                    mProgressBar.diseaseChange(mFile.getLocal().getMaxHrPeak());
                    check(View.GONE, View.GONE);
                }
            } else {
                final String str = getStringExplain(string);
                // Only a finding with an explanation becomes current, but the jump below still
                // happens for one without it.
                if (str != null) {
                    currentDisplayDisease = string;
                }
                if (mProgressBar != null) {
                    rhythm = getIntExplain(string);
                    mMaxCount = mFile.getDiseaseCount((short) rhythm);
                    mCurrentCount = 0;
                    int position = (int) mFile.getRhythmData((short) rhythm, mCurrentCount);
                    mProgressBar.diseaseChange(position);
                    // Only these two rhythm types allow stepping through occurrences
                    if ((rhythm == 8 || rhythm == 13)) {
                        bool = true;
                    }
                    check(View.GONE, mMaxCount > 1 && bool ? View.VISIBLE : View.GONE);
                }
            }
        } else {
            currentDisplayDisease = "";
            mMaxCount = -1;
            mCurrentCount = -1;
            check(View.GONE, View.GONE);
            setResultContent();
        }
        // Runs on every branch, so the title and the other view's status always match
        // currentDisplayDisease.
        show();
        mOtherView.checkStatus(currentDisplayDisease);
    }


    // The four result_other ids reset the span styles and then jump to diagnosis 13, diagnosis 8,
    // max heart rate or min heart rate.
    @Override
    public void onClick(final View view) {
        int id = view.getId();
        switch (id) {
            case R.id.result_other_pvc_count: {
                resetDiseaseStyle();
                waveJump(ECGDiagnoticList.getInstance(getActivity()).getDiseaseName(13));
                break;
            }
            case R.id.result_other_sp_count: {
                resetDiseaseStyle();
                waveJump(ECGDiagnoticList.getInstance(getActivity()).getDiseaseName(8));
                break;
            }
            case R.id.result_other_max_hr_count: {
                resetDiseaseStyle();
                waveJump(DfthMonitorApplication.getStringRes(R.string.ecg_max_hr));
                break;
            }
            case R.id.result_other_min_hr_count: {
                resetDiseaseStyle();
                waveJump(DfthMonitorApplication.getStringRes(R.string.ecg_min_hr));
                break;
            }
            case R.id.wave_left: {
                if (mProgressBar != null) {
                    final short rhythm = (short) getIntExplain(currentDisplayDisease);
                    mCurrentCount--;
                    int position = (int) mFile.getRhythmData(rhythm, mCurrentCount);
                    mProgressBar.diseaseChange(position);
                    // Back stays visible while the index is above 0, and next is shown again; with
                    // 3 occurrences at index 2, two presses reach index 0 and hide back.
                    check((mCurrentCount > 0) ? View.VISIBLE : View.GONE, View.VISIBLE);
                }
                break;
            }
            case R.id.wave_right: {
                if (mProgressBar != null) {
                    final short rhythm = (short) getIntExplain(currentDisplayDisease);
                    mCurrentCount++;
                    int position = (int) mFile.getRhythmData(rhythm, mCurrentCount);
                    mProgressBar.diseaseChange(position);
                    // Next stays visible while the index is below mMaxCount - 1; at index 1 of 3
                    // one press reaches 2 and hides it.
                    check(View.VISIBLE, (mCurrentCount < mMaxCount - 1) ? View.VISIBLE : View.GONE);
                }
                break;
            }
        }
        // No dialog appears when no diagnosis explanation matches the current finding, as with no
        // selection or with min or max heart rate.
        if (view.equals(mTitleView.userName)) {
            String str = getStringExplain(currentDisplayDisease);
            if (str != null) {
                DialogFactory.showECGTipsDialog(getActivity(), str);
            }
        }
    }

    // Clears the styling and the selection, because waveJump("") takes the reset branch.
    @Override
    public void onTouch(TextView view) {
        resetDiseaseStyle();
        waveJump("");
    }

    @Override
    public void disappear() {
        mHeartChartView.setVisibility(View.INVISIBLE);
    }

    // Opens the file, publishes 50 for the wiring step, then waits for the root view to get a
    // width.
    @Override
    protected void doInBackground() {
        final long start = System.currentTimeMillis();
        try {
            mFile = new ECGResultFile(mData.getStoragePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        publishProgress(50);
        // Wait for the layout to be measured, at most 2 seconds
        while (mRootView.getWidth() <= 0 && System.currentTimeMillis() - start <= 2000) {
            ;
        }
        long d = System.currentTimeMillis() - start;
        // Keeps the background step at least 400 ms long: if the width appears after 150 ms, the
        // thread sleeps about 250 ms more.
        if (d < 400) {
            try {
                Thread.sleep(400 - (System.currentTimeMillis() - start));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    // The file is set on the chart and progress bar before listeners are added, and
    // setResultContent runs last because it reads mFile.
    @Override
    protected void onProgressUpdate(Integer... values) {
        int v = values[0];
        // Only value 50 with a loaded file is handled, and other calls are ignored.
        if (v == 50 && mFile != null) {
            mHeartChartView.setFile(mFile);
            mProgressBar.setFile(mFile);
            // The progress bar notifies this fragment, the heart chart and, from below, the
            // playback view.
            mProgressBar.addPosListener(this);
            mProgressBar.addPosListener(mHeartChartView);
            mResultContent.setListener(this);
            mBackDisease.setOnClickListener(this);
            mNextDisease.setOnClickListener(this);
            check(View.GONE, View.GONE);
            mPlayBackView.setECGResultFile(mFile);
            mPlayBackView.setWaveChangeListener(mProgressBar);
            mPlayBackView.setWaveRectChangeListener(this);
            mPlayBackView.setWaveRectChangeListener(mTitleView);
            mProgressBar.addPosListener(mPlayBackView);
            setResultContent();
        }
    }

    @Override
    protected void onPostExecute() {
        // Shows the root view that load hid for long records.
        mRootView.setVisibility(View.VISIBLE);

    }

    // Gives the title view back its own click listener in place of this fragment, then closes the
    // file if it opened; an IOException is only printed.
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTitleView != null) {
            mTitleView.userName.setOnClickListener(mTitleView);
        }
        if (mFile != null) {
            try {
                mFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
