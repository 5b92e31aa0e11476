package com.elnevan.patient.api;

import java.util.LinkedList;

/**
 * A bounded FIFO shared between a producer and a consumer thread. Adding waits while the queue is
 * full, taking waits while it is empty, each for at most the wait time (half a second by default,
 * so that a consumer polling in a loop gets back to its loop).
 */
public class LockLinkedList<T> {

	private final LinkedList<T> quene = new LinkedList<T>();
	private final int bufferSize;
	private final long waitTime;

	public LockLinkedList(int bufferSize) {
		this(bufferSize, 500L);
	}

	public LockLinkedList(int bufferSize, long waitTimeMs) {
		this.bufferSize = bufferSize;
		this.waitTime = waitTimeMs;
	}

	/**
	 * Appends t, after waiting up to the wait time for room; when the wait ends without room it is
	 * appended anyway.
	 */
	public synchronized void addObject(T t) {
		// This is a deadline, not a fixed wait: notifyAll wakes waiters early, so the time left is
		// recomputed on each loop.
		long end = System.currentTimeMillis() + waitTime;
		try {
			while (quene.size() >= bufferSize) {
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					break;
				}
				// wait releases the monitor, so the consumer can take an item meanwhile.
				wait(left);
			}
		} catch (InterruptedException e) {
			// The interrupt flag is restored and the item is still added, so nothing is lost.
			Thread.currentThread().interrupt();
		}
		quene.addLast(t);
		// Producers and consumers wait on the same monitor, so notifyAll is needed to reach the
		// other side.
		notifyAll();
	}

	/**
	 * Takes the head, after waiting up to the wait time for one; null when none arrived.
	 */
	public synchronized T getObject() throws Exception {
		long end = System.currentTimeMillis() + waitTime;
		while (quene.isEmpty()) {
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				return null;
			}
			try {
				wait(left);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				// Unlike addObject, the interrupt is passed on to the caller as an exception after
				// the flag is restored.
				throw e;
			}
		}
		T t = quene.removeFirst();
		notifyAll();
		return t;
	}

	public synchronized boolean contains(T t) {
		return quene.contains(t);
	}

	public synchronized void clear() {
		quene.clear();
		notifyAll();
	}

	/**
	 * The backing list; iterate it only while no other thread changes it.
	 */
	public LinkedList<T> getQuene() {
		return quene;
	}
}
