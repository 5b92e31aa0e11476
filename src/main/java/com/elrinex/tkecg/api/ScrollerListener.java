/*
 * Callback that reports a scroll carrying one int position value.
 */
package com.elrinex.tkecg.api;

/**
 * 实现效果：滚动监听
 */
public interface ScrollerListener {
	public void onScroll(final int x);
}
