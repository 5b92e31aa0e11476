/*
 * Switches a HomeActivity container from one fragment to another through its FragmentAdapter and
 * can reverse the switch, which lets it serve as a CommandManager history entry. tag1 is the class
 * shown before and tag2 the target. Constructors take tag1 either from the activity's current
 * position or from the caller, and make sure the needed fragments exist in the adapter, adding a
 * given BaseFragment instance when one is passed. execute shows tag2 and undo shows tag1 again.
 * Both may destroy other fragments, but keep any whose status has its lowest bit set.
 */
package com.elnevan.patient.command;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.adapter.FragmentAdapter;
import com.elnevan.patient.api.FullScreenUtilsInterface;
import com.elnevan.patient.api.QuitProcess;
import com.elnevan.patient.fragment.AdviceFragment;
import com.elnevan.patient.fragment.BaseFragment;

public class FragmentCommand implements Command {

	protected Class<?> tag1;
	protected Class<?> tag2;
	protected HomeActivity activity;
	protected int id;
	/**
	 * When true, execute destroys every other BaseFragment whose lowest status bit is clear.
	 */
	protected boolean isDestory = false;
	protected boolean isUpdate = false;

	/**
	 * 初始化命令
	 */
	public FragmentCommand(HomeActivity context, Class<?> tag2, int id) {
		// The current position is read before the switch, so undo returns to the fragment that was
		// visible when the command was built.
		tag1 = context.getCurrentPosition();
		this.tag2 = tag2;
		this.activity = context;
		if (!activity.getAdapter().isContainsFragment(tag2))
			activity.getAdapter().instantiateItem(
					(ViewGroup) activity.findViewById(id), tag2);
		this.id = id;
	}

	public FragmentCommand(HomeActivity context, Class<?> tag1, Class<?> tag2,
			int id) {
		this.tag1 = tag1;
		this.tag2 = tag2;
		this.activity = context;
		this.id = id;
		if (!activity.getAdapter().isContainsFragment(tag1))
			activity.getAdapter().instantiateItem(
					(ViewGroup) activity.findViewById(id), tag1);
		if (!activity.getAdapter().isContainsFragment(tag2))
			activity.getAdapter().instantiateItem(
					(ViewGroup) activity.findViewById(id), tag2);
	}

	public FragmentCommand(HomeActivity context, Class<?> tag2,
			boolean destory, int id) {
		tag1 = context.getCurrentPosition();
		this.tag2 = tag2;
		this.activity = context;
		if (!activity.getAdapter().isContainsFragment(tag2))
			activity.getAdapter().instantiateItem(
					(ViewGroup) activity.findViewById(id), tag2);
		isDestory = destory;
		this.id = id;
	}

	public FragmentCommand(HomeActivity context, Class<?> tag1,
			Class<?> tag2, boolean isdstroy, int id) {
		this.tag1 = tag1;
		this.tag2 = tag2;
		this.activity = context;
		this.id = id;
		this.isDestory = isdstroy;
		if (!activity.getAdapter().isContainsFragment(tag1))
			activity.getAdapter().instantiateItem(
					(ViewGroup) activity.findViewById(id), tag1);
		if (!activity.getAdapter().isContainsFragment(tag2))
			activity.getAdapter().instantiateItem(
					(ViewGroup) activity.findViewById(id), tag2);
	}

	/**
	 * 添加fragment
	 * @param context
	 * @param tag2
	 * @param id
	 */
	public FragmentCommand(HomeActivity context, BaseFragment tag2, int id) {
		tag1 = context.getCurrentPosition();
		this.activity = context;
		// Registers the given instance, so execute and undo can find it by its class.
		this.activity.getAdapter().addFragment(
				(ViewGroup) activity.findViewById(id), tag2);
		this.tag2 = tag2.getClass();
		this.id = id;
	}

	public FragmentCommand(HomeActivity context, BaseFragment tag2, int id,
			boolean isUpdate) {
		tag1 = context.getCurrentPosition();
		this.activity = context;
		this.activity.getAdapter().addFragment(
				(ViewGroup) activity.findViewById(id), tag2);
		this.tag2 = tag2.getClass();
		this.id = id;
		this.isUpdate = isUpdate;
	}
	
	public FragmentCommand(HomeActivity context, BaseFragment tag2,
			boolean destory, int id) {
		tag1 = context.getCurrentPosition();
		this.activity = context;
		this.activity.getAdapter().addFragment(
				(ViewGroup) activity.findViewById(id), tag2);
		this.tag2 = tag2.getClass();
		this.id = id;
		isDestory = destory;
	}

	public FragmentCommand(HomeActivity context, Class<?> tag1,
			BaseFragment tag2, int id) {
		this.tag1 = tag1;
		this.activity = context;
		activity.getAdapter().addFragment(
				(ViewGroup) activity.findViewById(id), tag2);
		this.tag2 = tag2.getClass();
		this.id = id;
	}

	@Override
	/**
	 * 执行命令
	 */
	public void execute() {
		// A switch to the same class does nothing, except for AdviceFragment, which still runs the
		// full switch.
		if (tag1 == tag2 && !tag1.equals(AdviceFragment.class)) {
			return;
		}

		// Recreates the target if a destroy pass has removed it since construction.
		if (!activity.getAdapter().isContainsFragment(tag2))
			activity.getAdapter().instantiateItem(
					(ViewGroup) activity.findViewById(id), tag2);
		BaseFragment f2 = activity.getAdapter().findFragmentByPosition(tag2);
		BaseFragment f1 = activity.getAdapter().findFragmentByPosition(tag1);
		// The fragment being left exits full-screen mode and has jump called, and it becomes the
		// new fragment's target with request code 10.
		if (f1 instanceof FullScreenUtilsInterface) {
			((FullScreenUtilsInterface) f1).quit();
		}
		if (f1 != null) {
			f1.jump();
			f2.setTargetFragment(f1, 10);
		}
		// Other BaseFragments that can go full screen also get jump.
		for (Fragment tmp : activity.getAdapter().getFragments()) {
			if (tmp instanceof BaseFragment && tmp != f2 && tmp != f1) {
				if (tmp instanceof FullScreenUtilsInterface) {
					((BaseFragment) tmp).jump();
				}
			}
		}
		// Shows tag2 with the animation it supplies, then commits with finishUpdate.
		activity.getAdapter().setPrimaryItem(
				(ViewGroup) activity.findViewById(id), f2, f2.getGoAnim());
		activity.getAdapter().finishUpdate(
				(ViewGroup) activity.findViewById(id));
		if (isDestory) {
			for (Fragment tmp : activity.getAdapter().getFragments()) {
				if (tmp instanceof BaseFragment) {
					BaseFragment fr = (BaseFragment) tmp;
					if (!fr.equals(f2)) {
						// Example: status 2 gives 2 & 1 = 0, so that fragment is destroyed; status
						// 3 gives 1, so it is kept.
						if ((fr.getStatus() & 1) <= 0) {
							activity.getAdapter().destoryItem(
									(ViewGroup) activity.findViewById(id),
									fr.getClass());
						}

					}
				}
			}
		}
	}

	@Override
	public void undo() {

		if (tag1 != tag2) {
			
			// An isDestory pass may have destroyed tag1, so it is rebuilt first.
			if (!activity.getAdapter().isContainsFragment(tag1)) {
				activity.getAdapter().instantiateItem(
						(ViewGroup) activity.findViewById(id), tag1);
			}
			BaseFragment f1 = activity.getAdapter().findFragmentByPosition(tag1);
			BaseFragment f2 = activity.getAdapter().findFragmentByPosition(tag2);
			f2.disappear();
			f1.recover();
			f1.updateFragmentView();
			// If the fragment being left has its lowest status bit set, undo quits through
			// QuitProcess and empties the whole history instead of showing tag1.
			if ((f2.getStatus() & 1) > 0) {
				QuitProcess.getInstance(activity).quit();
				CommandManager.getInstance().clearCommand();// 命令也要清空
			} else {
				activity.getAdapter().setPrimaryItem(
						(ViewGroup) activity.findViewById(id), f1,
						FragmentAdapter.FragmentAnim.QUIT);
				activity.getAdapter().finishUpdate(
						(ViewGroup) activity.findViewById(id));
			}
			if (f2 instanceof FullScreenUtilsInterface) {
				((FullScreenUtilsInterface) f2).quit();
			}
			// Cleanup: when the restored fragment has the lowest bit set, every other fragment
			// with the bit clear is destroyed; otherwise only the fragment being left is
			// destroyed, and only if its bit is clear.
			if ((f1.getStatus() & 1) > 0) {
				for (Fragment tmp : activity.getAdapter().getFragments()) {
					if (tmp instanceof BaseFragment) {
						BaseFragment fr = (BaseFragment) tmp;
						if (!fr.equals(f1)) {
							if ((fr.getStatus() & 1) <= 0) {
								activity.getAdapter().destoryItem(
										(ViewGroup) activity.findViewById(id),
										fr.getClass());
							}
						}
					}
				}
			} else {
				if ((f2.getStatus() & 1) <= 0) {
					activity.getAdapter().destoryItem(
							(ViewGroup) activity.findViewById(id), f2.getClass());
				}
			}
		}
	}

	/**
	 * There is nothing to release when the history is cleared.
	 */
	@Override
	public void clear() {
	}

}
