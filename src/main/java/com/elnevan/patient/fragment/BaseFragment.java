/*
 * Base for the app's screens. onCreateView places each subclass view from onChildCreateView under
 * a 40 dp title bar and, when the BOTTOM_VISIBLE bit of mStatus is set, overlays a bottom
 * navigation bar. Subclass constructors set the mStatus bit flags that decide these parts, and
 * getters read back the name and animations. load runs a subclass's doInBackground on a worker
 * thread with a loading dialog shown around it. The target fragment is kept across state saving by
 * its class, so a screen that returns a result to its target can still reach it.
 */
package com.elnevan.patient.fragment;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.utils.L;
import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.adapter.FragmentAdapter;
import com.elnevan.patient.api.DisplayUtils;
import com.elnevan.patient.widget.BottomView;
import com.elnevan.patient.widget.TkbpTitleView;
import com.elnevan.patient.widget.dialog.BluetoothManagerDialog;

@SuppressLint("ValidFragment")
public abstract class BaseFragment extends Fragment {

  public static final String TARGET_KEY = "target_key";

  /**
   * Each flag is its own bit of mStatus (bits 0, 4, 8, 12, 16, 20, 24 and 32), so flags can be
   * or-ed together and tested with &.
   */
  public static final long BOTTOM_VISIBLE = 1<<0;//底部导航栏
  public static final long BACK_VISBLE = 1<<4;//后退
  public static final long BLUE_VISABLE = 1<<12;//蓝牙
  public static final long TOP_INVISIBLE= 1<<8;
  public static final long SHARE_VISABLE = 1<<16;//分享
  public static final long SAVE_VISABLE = 1<<24;//保存
  public static final long ADD_VISABLE = 1<<20;//添加
  /**
   * Needs the long literal 1L. An int 1<<32 shifts by 32 mod 32 = 0 and gives 1, the same bit as
   * BOTTOM_VISIBLE.
   */
  public static final long TITLE_VISABLE = 1L<<32;
  protected long mStatus = 0;
  protected BottomView mBottomView;
  protected TkbpTitleView mTitleView;
  protected int mTitleRes = R.string.share;
  protected String mName = "";
  protected int mBottomPosition = -1;//存储底部导航栏选择的位置
  protected FragmentAdapter.FragmentAnim mGoAnim = FragmentAdapter.FragmentAnim.GOANIM;
  protected FragmentAdapter.FragmentAnim mQuitAnim = FragmentAdapter.FragmentAnim.QUIT;
  private FragmentLoadTask mTask;
  /**
   * True from load until the task's onPostExecute; publishProgress ignores calls outside that
   * window.
   */
  private boolean mIsLoading = false;
  private int mOrientation = 0;
  /**
   * Holds the target and request code across onSaveInstanceState while the live target is cleared,
   * so onResume can put them back.
   */
  private Fragment mSavedTarget;
  private int mSavedRequestCode = -1;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    L.e(getClass().getSimpleName(), "onCreateView");
    LinearLayout linearLayout = new LinearLayout(getActivity());
    linearLayout.setOrientation(LinearLayout.VERTICAL);


    // Created before onChildCreateView runs, so a subclass may use mTitleView while building its
    // content.
    mTitleView = new TkbpTitleView(getActivity());
    View child = onChildCreateView(inflater, container, savedInstanceState);
    LinearLayout.LayoutParams params =
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
    params.height = DisplayUtils.dip2px(getActivity(), 40);
    linearLayout.addView(mTitleView, params);
    RelativeLayout relativeLayout = new RelativeLayout(getActivity());
    // The content fills the whole area below the title. The bottom bar, if any, is laid over its
    // lower 40 dp rather than stacked after it.
    relativeLayout.addView(child, RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.MATCH_PARENT);
    mTitleView.select(this);
    if ((mStatus & BOTTOM_VISIBLE) > 0) {
      // The bottom bar is kept across view recreation. A reused bar gets the current position and
      // is detached from its old parent first, because a view may have only one parent.
      if (mBottomView == null) {
        mBottomView = new BottomView(getActivity(), mBottomPosition);
      } else {
        mBottomView.changeState(mBottomPosition);
        if (mBottomView.getParent() != null) {
          ((ViewGroup) mBottomView.getParent()).removeView(mBottomView);
        }
      }
      RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0);
      params1.height = DisplayUtils.dip2px(getActivity(), 40);
      params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      relativeLayout.addView(mBottomView, params1);
    }
    linearLayout.addView(relativeLayout, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    return linearLayout;
  }

  protected abstract View onChildCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState);

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override public void onDestroy() {
    super.onDestroy();
    if (mTitleView != null) {
      mTitleView.onDestroy();
    }
  }

  @Override public void onResume() {
    super.onResume();
    L.e(getClass().getSimpleName(), "onResume");
    // Applies when state was saved but the fragment was not recreated. The target cleared in
    // onSaveInstanceState is put back with its request code, unless a restore has already set a
    // target.
    if (mSavedTarget != null && getTargetFragment() == null) {
      setTargetFragment(mSavedTarget, mSavedRequestCode);
    }
    mSavedTarget = null;
  }

  public void updateFragmentView() {
    
  }

  public void copy(BaseFragment baseFragment) {

  }

  public void disappear() {
  }

  public void jump() {
  }

  protected void onDrawLayer(Canvas canvas, int layerId) {

  }

  protected void layerGone(int layerId) {

  }

  public void recover() {

  }

  public FragmentAdapter.FragmentAnim getGoAnim() {
    return mGoAnim;
  }

  public FragmentAdapter.FragmentAnim getQuitAnim() {
    return mQuitAnim;
  }

  public long getStatus() {
    return mStatus;
  }

  public boolean isHaveBottom() {
    return (mStatus & BOTTOM_VISIBLE) > 0;
  }

  protected void doInBackground() {

  }

  protected void onProgressUpdate(Integer... progresses) {

  }

  protected void onPostExecute() {

  }

  /**
   * Works only while a load task is running. The values reach the task's onProgressUpdate on the
   * main thread, so a subclass publishing 0 or 100 also opens or closes the loading dialog.
   */
  protected void publishProgress(Integer... progresses) {
    if (mIsLoading) {
      mTask.pub(progresses);
    }
  }

  /**
   * Each call starts a new task and replaces mTask. The subclass doInBackground runs on a worker
   * thread; its onProgressUpdate and onPostExecute run on the main thread.
   */
  protected void load() {
    mIsLoading = true;
    mTask = new FragmentLoadTask();
    mTask.execute();
  }
  /**
   * Order per run: wait 400 ms, report 0 (dialog opens), run the subclass doInBackground, report
   * 100 (dialog closes), then call the subclass onPostExecute and reset mIsLoading.
   */
  private class FragmentLoadTask extends AsyncTask<Void, Integer, Void> {

    @Override
    protected void onProgressUpdate(Integer... progress) {
      if (progress[0] == 0) {
        BluetoothManagerDialog.openDialog(getActivity(),
            DfthMonitorApplication.getStringRes(R.string.loading), true);
      }
      if (progress[0] == 100) {
        BluetoothManagerDialog.closeDialog();
      }
      BaseFragment.this.onProgressUpdate(progress);
    }

    @Override protected void onPostExecute(Void aVoid) {
      BaseFragment.this.onPostExecute();
      mIsLoading = false;
    }

    /**
     * AsyncTask.publishProgress is protected and final, so this wrapper lets the outer fragment
     * publish through the task.
     */
    public void pub(Integer... progress) {
      publishProgress(progress);
    }

    @Override protected Void doInBackground(Void... voids) {
      try {
        Thread.sleep(400);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      publishProgress(0);
      BaseFragment.this.doInBackground();
      publishProgress(100);
      return null;
    }
  }

  public TkbpTitleView getTitleView() {
    return mTitleView;
  }

  /**
   * The view must already be created, because the name is written straight into the title view's
   * userName text.
   */
  public void setmName(String mName) {
    this.mName = mName;
    mTitleView.userName.setText(this.mName);
  }

  public String getName() {
    return mName;
  }

  /**
   * Only the target fragment's class is saved, and the live reference is cleared before the
   * superclass saves state; it is looked up again by class when the state is restored, or put
   * back on resume if the fragment was not recreated.
   */
  @Override public void onSaveInstanceState(Bundle outState) {
    outState.putSerializable(TARGET_KEY,
        getTargetFragment() == null ? null : getTargetFragment().getClass());
    mSavedTarget = getTargetFragment();
    mSavedRequestCode = getTargetRequestCode();
    setTargetFragment(null,-1);
    super.onSaveInstanceState(outState);
  }

  @Override public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
    // Nothing is restored without an activity, a saved bundle or a saved target class.
    if (getActivity() == null || savedInstanceState == null || savedInstanceState.getSerializable(
        TARGET_KEY) == null) {
      return;
    }
    Class cla = (Class) savedInstanceState.getSerializable(TARGET_KEY);
    // Finds the live instance of the saved class through HomeActivity's adapter, so the activity
    // must be a HomeActivity. The request code becomes 10, not the saved one.
    BaseFragment fragment = ((HomeActivity) getActivity()).getAdapter().findFragmentByPosition(cla);

    setTargetFragment(fragment, 10);
  }
}
