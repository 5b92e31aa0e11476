/*
 * Tab-switch form of FragmentCommand. Its execute only shows the target and may destroy other
 * fragments; it skips the full-screen, jump and target-fragment steps. Its undo never steps back
 * to an earlier tab; it quits through QuitProcess and clears the command history instead.
 */
package com.elnevan.patient.command;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.elnevan.patient.activity.HomeActivity;
import com.elnevan.patient.api.QuitProcess;
import com.elnevan.patient.fragment.BaseFragment;

public class TabFragmentCommand extends FragmentCommand {
	public TabFragmentCommand(HomeActivity context, Class<?> tag2, int id) {
		super(context, tag2, id);
		// This constructor always destroys other fragments after the switch, overriding the
		// default of false.
		isDestory = true;
	}

	public TabFragmentCommand(HomeActivity context, Class<?> tag2,
			boolean destory, int id) {
		super(context, tag2, destory, id);
	}

	public TabFragmentCommand(HomeActivity context, BaseFragment tag2, int id) {
		super(context, tag2, id);
	}

	@Override
	public void execute() {
		// Compares by class identity; unlike the parent, it makes no exception for AdviceFragment.
		if (tag1 != tag2) {
			if (!activity.getAdapter().isContainsFragment(tag2))
				activity.getAdapter().instantiateItem(
						(ViewGroup) activity.findViewById(id), tag2);
			BaseFragment f2 = activity.getAdapter().findFragmentByPosition(tag2);

			activity.getAdapter().setPrimaryItem(
					(ViewGroup) activity.findViewById(id), f2,
					f2.getGoAnim());
			activity.getAdapter().finishUpdate(
					(ViewGroup) activity.findViewById(id));
			if (isDestory){
				for(Fragment tmp:activity.getAdapter().getFragments()){
					if(tmp instanceof BaseFragment){
						BaseFragment fr=(BaseFragment)tmp;
						if(!fr.equals(f2)){
							if(!((fr.getStatus() & 1) > 0)){
								activity.getAdapter()
								.destoryItem((ViewGroup) activity.findViewById(id), fr.getClass());
						
							}
						
						}
					}
				}
			}
		}
	}

	@Override
	public void undo() {
		// This is reached from CommandManager.back, so backing out of a tab quits through
		// QuitProcess and leaves the history empty.
		QuitProcess.getInstance(activity).quit();
		CommandManager.getInstance().clearCommand();
	}

	@Override
	public void clear() {
	}

}
