/*
 * Creates a parser for a connection task; each createParse() call returns a new DfthParser bound
 * to the task given at construction.
 */
package com.elnevan.patient.blue;

/**
 * @brief 解析器工厂
 * 
 */
public class ParserFactory {
	private BluetoothConnectTask task;

	public ParserFactory(BluetoothConnectTask task) {
		this.task = task;
	}

	public IParser createParse() {
		IParser parser = null;
		parser = new DfthParser(task);

		return parser;
	}
}
