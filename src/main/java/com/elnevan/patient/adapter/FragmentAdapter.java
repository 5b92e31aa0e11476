/*
 * Manages fragments inside one container through a FragmentManager, keeping each fragment under a
 * tag equal to its class's fully qualified name. All methods share one pending transaction: each
 * mutating path opens it lazily, queues add, attach, hide, show or remove on it, and then
 * finishUpdate commits it, clears it and runs it at once. instantiateItem and addFragment put
 * fragments in hidden. setPrimaryItem queues showing one fragment and hiding the current one, then
 * changeFragment records the new current fragment and calls select on every listener. Delayed
 * removal goes through a Handler message, and most public methods synchronize on mLock.
 */
package com.elnevan.patient.adapter;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.elnevan.patient.activity.R;
import com.elnevan.patient.fragment.BaseFragment;
import com.elnevan.patient.fragment.HomeFragment;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class FragmentAdapter implements Animation.AnimationListener {

    private final FragmentManager mFragmentManager;
    private static final String TAG = "FragmentAdapter";

    public FragmentAdapter(FragmentManager fm) {
        mFragmentManager = fm;
        // enableDebugLogging is a static switch, so it turns on logging for every FragmentManager
        // in the process, not just this one.
        FragmentManager.enableDebugLogging(true);
    }

    /**
     * The transaction being built and not yet committed, or null when none is open. Every mutating
     * method creates it if it is null, and finishUpdate commits it and sets it back to null.
     */
    private FragmentTransaction mFragmentTranaction;
    /**
     * Holds the fragment last passed to changeFragment; it is null until the first setPrimaryItem
     * or changeFragment call.
     */
    private BaseFragment mCurrentFragment;
    private List<FragmentChangeListener> mListeners = new ArrayList<FragmentChangeListener>();
    /**
     * Guards the shared transaction and the lookups. Java monitors are reentrant, so locked
     * methods can call finishUpdate, which takes the same lock, without blocking.
     */
    private final Object mLock = new Object();

    public int getCount() {
        synchronized (mLock) {
            return mFragmentManager.getFragments().size();
        }
    }

    // 根据position得到Fragment
    public BaseFragment getItem(Class<?> position) {
        // Builds a fresh instance through the class's public no-argument constructor. Any
        // reflective failure, such as a missing constructor or a class that is not a BaseFragment,
        // is printed and yields null.
        synchronized (mLock) {
            BaseFragment fragment = null;
            try {
                Constructor<?> constructor = position.getConstructor();
                fragment = (BaseFragment) constructor.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                fragment = null;
            }
            return fragment;
        }
    }

    /**
     * 得到当前item的position
     */

    public Class<?> getCurrentPosition() {
        synchronized (mLock) {
            // Needs a current fragment, so it must not be called before setPrimaryItem or
            // changeFragment has set one.
            return mCurrentFragment.getClass();
        }
    }

    public BaseFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    /**
     * 根据position得到该item的名字
     */
    private String getClassName(Class<?> position) {
        // The tag is the fully qualified class name, e.g. HomeFragment.class gives
        // "com.elnevan.patient.fragment.HomeFragment".
        return position.getName();
    }

    /**
     * 开始一个事务
     */
    private FragmentTransaction getTransaction(FragmentAnim anim) {
        FragmentTransaction fragmentTransaction = mFragmentManager
                .beginTransaction();
        // NONE maps to 0 for both directions, so transactions opened with it carry no custom
        // animation.
        int animationIn = anim.getAnimRes(FragmentAnim.IN_ANIM);
        int animationOut = anim.getAnimRes(FragmentAnim.OUT_ANIM);
        fragmentTransaction.setCustomAnimations(animationIn, animationOut);
        return fragmentTransaction;
    }

    public void destoryItem(ViewGroup container, Class<?> position) {
        // Does nothing when no fragment with that class's tag exists. Otherwise the removal is
        // queued and committed immediately.
        BaseFragment baseFragment = findFragmentByPosition(position);
        if (null != baseFragment) {
            if (mFragmentTranaction == null) {
                mFragmentTranaction = getTransaction(FragmentAnim.NONE);
            }
            mFragmentTranaction.remove(baseFragment);
            finishUpdate(container);
        }
    }

    public void destoryItemDelayTime(ViewGroup container, Class<?> position,
                                     long time) {
        // The fragment is looked up now, while its removal runs after the given number of
        // milliseconds on the Handler's thread. If nothing is found, no message is sent.
        BaseFragment baseFragment = findFragmentByPosition(position);
        if (null != baseFragment) {
            mHandler.sendMessageDelayed(
                    mHandler.obtainMessage(0, new Object[]{baseFragment,
                            container}), time);
        }
    }

    // 处理销毁事务
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The array order, fragment first and then container, matches the message built in
            // destoryItemDelayTime.
            Object[] objs = (Object[]) msg.obj;
            BaseFragment fragment = (BaseFragment) objs[0];
            ViewGroup container = (ViewGroup) objs[1];
            if (mFragmentTranaction == null) {
                mFragmentTranaction = getTransaction(FragmentAnim.NONE);
            }
            mFragmentTranaction.remove(fragment);
            finishUpdate(container);
        }
    };

    /**
     * 提交一个事务
     *
     * @param container
     */
    public void finishUpdate(ViewGroup container) {
        synchronized (mLock) {
            // Does nothing when no transaction is pending. The field is cleared before
            // executePendingTransactions so the next operation opens a fresh transaction. Running
            // the pending work synchronously lets a later findFragmentByTag see the change
            // straight away.
            if (null != mFragmentTranaction) {
                // commitAllowingStateLoss permits committing even after the host's state has been
                // saved.
                mFragmentTranaction.commitAllowingStateLoss();
                mFragmentTranaction = null;
                mFragmentManager.executePendingTransactions();
            }
        }
    }

    /**
     * 通过position来判断页面是否存在
     *
     * @param position
     * @return
     */
    public boolean isContainsFragment(Class<?> position) {
        synchronized (mLock) {
            Fragment fragment = mFragmentManager
                    .findFragmentByTag(getClassName(position));
            if (fragment != null) {
                return true;
            }
            return false;
        }
    }

    public BaseFragment findFragmentByPosition(Class<?> id) {
        synchronized (mLock) {
            return (BaseFragment) mFragmentManager
                    .findFragmentByTag(getClassName(id));
        }
    }

    /**
     * 增加Fragment
     *
     * @param position
     * @return
     */
    public BaseFragment instantiateItem(ViewGroup container, Class<?> position) {
        synchronized (mLock) {
            BaseFragment fragment = null;
            if (mFragmentTranaction == null) {
                // This path calls beginTransaction directly, so a transaction opened here has no
                // custom animations.
                mFragmentTranaction = mFragmentManager.beginTransaction();
            }
            fragment = (BaseFragment) mFragmentManager
                    .findFragmentByTag(getClassName(position));
            // An existing fragment with this class's tag is re-attached. Otherwise a new instance
            // is added to the container under the class-name tag.
            if (fragment != null) {
                mFragmentTranaction.attach(fragment);
            } else {
                fragment = getItem(position);
                mFragmentTranaction.add(container.getId(), fragment,
                        getClassName(position));
            }
            // Fragments come in hidden with their menu and user-visible hint off; setPrimaryItem
            // is what later shows one.
            if (fragment != null) {
                mFragmentTranaction.hide(fragment);
                fragment.setMenuVisibility(false);
                fragment.setUserVisibleHint(false);
            }
            finishUpdate(container);
            return fragment;
        }
    }

    public void addFragment(ViewGroup container, BaseFragment fragment) {
        synchronized (mLock) {
            Class<?> position = fragment.getClass();
            if (mFragmentTranaction == null) {
                mFragmentTranaction = getTransaction(FragmentAnim.NONE);
            }
            // When a fragment of the same class is already present, the new one's data is copied
            // into it through copy, and the passed instance is not added.
            if (isContainsFragment(position)) {
                BaseFragment mFragment = findFragmentByPosition(position);
                mFragment.copy(fragment);
            } else {
                mFragmentTranaction.attach(fragment);
                mFragmentTranaction.add(container.getId(), fragment,
                        getClassName(position));
            }
            mFragmentTranaction.hide(fragment);
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
            finishUpdate(container);
        }
    }

    /**
     * 显示Fragment,当为null时，默认显示HomeFragment
     *
     * @param container
     * @param fragment
     */
    public void setPrimaryItem(ViewGroup container, BaseFragment fragment,
                               FragmentAnim anim) {
        synchronized (mLock) {
            // A null argument falls back to the HomeFragment found by tag, which is still null if
            // that fragment was never added.
            if (null == fragment) {
                fragment = (BaseFragment) mFragmentManager
                        .findFragmentByTag(getClassName(HomeFragment.class));
            }
            // The given animation takes effect only when this call opens the transaction; if one
            // is already pending, it is used as it is.
            if (mFragmentTranaction == null) {
                mFragmentTranaction = getTransaction(anim);
            }
            // Showing and hiding are queued only when the fragment changes, but changeFragment
            // still runs and notifies listeners when it does not.
            if (fragment != mCurrentFragment) {
                if (null != fragment) {
                    mFragmentTranaction.show(fragment);
                    fragment.setUserVisibleHint(true);
                    fragment.setMenuVisibility(true);
                }
                if (null != mCurrentFragment) {
                    mFragmentTranaction.hide(mCurrentFragment);
                    mCurrentFragment.setUserVisibleHint(false);
                    mCurrentFragment.setMenuVisibility(false);
                }
            }
            // The show and hide queued here are not committed in this method; they take effect at
            // the next finishUpdate call.
            changeFragment(mCurrentFragment, fragment);
        }
    }

    /**
     * 切换当前Fragment并通知监听者
     *
     * @param oldView
     * @param newView
     */
    public void changeFragment(BaseFragment oldView, BaseFragment newView) {
        mCurrentFragment = newView;
        // Every non-null listener gets select with the new fragment, in the order the listeners
        // were added.
        for (FragmentChangeListener listener : mListeners) {
            if (null != listener) {
                listener.select(newView);
            }
        }
    }

    /**
     * 把要显示的Fragment传回，并在外面处理
     */
    public interface FragmentChangeListener {
        public void select(BaseFragment view);

        public void titleChange(BaseFragment fragment);
    }

    public enum FragmentAnim {
        // 一些过渡效果
        NONE, GOANIM, QUIT, GOVANIM, QUITVANIM;
        static final int IN_ANIM = 0;
        static final int OUT_ANIM = 1;

        /**
         * 获得过渡效果
         *
         * @param type
         * @return
         */
        public int getAnimRes(int type) {
            // Only GOANIM and QUIT map to resources: GOANIM gives slid_left in and slid_right out,
            // QUIT gives the quit_ pair. The other values return 0, meaning no animation, and any
            // type other than IN_ANIM is treated as out.
            int animationId = 0;
            if (type == IN_ANIM) {
                switch (this) {
                    case GOANIM:
                        animationId = R.anim.slid_left;
                        break;
                    case QUIT:
                        animationId = R.anim.quit_slid_left;
                        break;

                    case QUITVANIM:
                        break;

                    case GOVANIM:
                        break;

                    default:
                        break;
                }
            } else {
                switch (this) {
                    case GOANIM:
                        animationId = R.anim.slid_right;
                        break;
                    case QUIT:
                        animationId = R.anim.quit_slid_right;
                        break;

                    case QUITVANIM:
                        break;

                    case GOVANIM:
                        break;

                    default:
                        break;
                }
            }
            return animationId;
        }
    }

    /**
     * 添加监听事件
     *
     * @param listener
     */
    public void addListener(FragmentChangeListener listener) {
        // A listener equal to one already registered is not added twice.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    public List<Fragment> getFragments() {
        // Returns the manager's own list rather than a copy made here.
        return mFragmentManager.getFragments();
    }
}
