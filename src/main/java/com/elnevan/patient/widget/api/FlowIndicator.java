/*
 * Listener for a ViewFlow's view switches and scroll offset changes.
 */
package com.elnevan.patient.widget.api;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener
{
	public void setViewFlow(ViewFlow view);

	public void onScrolled(int h, int v, int oldh, int oldv);
}
