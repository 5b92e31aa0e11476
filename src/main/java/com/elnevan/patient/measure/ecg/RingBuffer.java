/*
 * A fixed-capacity circular store of objects, with a write index and a read index that both wrap
 * modulo the capacity. putElement always writes and may overwrite, and getElement reads forward
 * from the read index. getLastElement and getElement(int) look backwards from the write index
 * instead. A null slot means nothing is stored there, which is why null values are rejected.
 */
package com.elnevan.patient.measure.ecg;

public class RingBuffer<T> {

	protected int   putIndex = 0;
	protected int   getIndex = 0;
	protected Object buffer[] = null;
	protected int   capability = 0;

	/**
	 * The size must be greater than zero, because every index step takes a remainder by it.
	 */
	public RingBuffer(int size) {
		capability = size;
		initialize();
	}
	private void initialize() {

		buffer = new Object[capability];
	}

	/**
	 * Retries putElement every 50 ms while it reports false. An interrupt is only printed, and the
	 * retrying continues.
	 */
	public void putElementWithBlock(T val) {
		// 阻塞方法
		while (this.putElement(val) == false) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Polls getElement every 50 ms and returns only once a non-null element is readable. An
	 * interrupt is printed and polling resumes.
	 */
	public T getElementWithBlock() {
		// 阻塞方法
		T temp = null;
		while (true) {
			temp = this.getElement();
			if (temp != null) break;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return temp;
	}

	/**
	 * Writes at putIndex whether or not that slot was read, so once the buffer wraps the oldest
	 * entry is replaced. With capability 4, putIndex goes 3 → 0.
	 */
	public boolean putElement(T val) {

		// 不允许排入空的指针
		if (val == null)
			throw new NullPointerException("对空指针进行插入");

		// 如果出现了要插入不为空的位置
		if (buffer[this.putIndex] != null) {
			buffer[this.putIndex] = null;
		}

		buffer[this.putIndex] = val;
		this.putIndex++;
		this.putIndex %= capability;
		return true;
	}

	@SuppressWarnings("unchecked")
	public T getElement() {

		T     tempObj = null;

		// 如果当前读指针却为空， 则返回空
		if (buffer[this.getIndex] == null) {
			tempObj = null;
		} else {
			// The slot is not cleared after reading, so the value stays visible to getLastElement
			// and getElement(int).
			tempObj = (T) buffer[this.getIndex];
			this.getIndex++;
			this.getIndex %= capability;
		}

		return tempObj;
	}

	@SuppressWarnings("unchecked")
	public T getLastElement() {
		// Adding capability before the remainder keeps the index non-negative. For example,
		// putIndex 0 with capability 4 gives (0 - 1 + 4) % 4 = 3.
		int index = this.putIndex - 1 + capability;
		index %= capability;
		if (this.buffer[index] == null) {
			return null;
		}
		return (T) this.buffer[index];
	}

	@SuppressWarnings("unchecked")
	public T getElement(int index) {

		// index 1 is the newest write and 2 the one before it. With capability 4 and putIndex 1,
		// index 1 → slot 0 and index 2 → slot 3.
		int n = this.putIndex - index + capability;
		n %= capability;
		if (n >= 0) {
			return (T) this.buffer[n];
		}
		else
			return null;

	}

	public void clear() {
		int length = this.buffer.length;
		for (int i = 0; i < length; i++) {
			this.buffer[i] = null;
		}
		putIndex = 0;
		getIndex = 0;
	}

	public int getCapability() {
		return capability;
	}

	public boolean isEmputy() {
		for (int i = this.buffer.length - 1; i >= 0; i--) {
			if (buffer[i] != null)
				return false;
		}
		return true;
	}

	/**
	 * Returns the position counted back from the newest element (0 = newest), skipping null slots,
	 * or -1 when nothing equals val.
	 */
	public int findElement(T val) {
		int     findIndex = -1;

		for (int i = 0; i < this.capability; i++) {
			T temp = this.getElement(i + 1);
			if (temp == null)
				continue;

			if (temp.equals(val)) {
				findIndex = i;
				break;
			}
		}

		return findIndex;
	}

}
