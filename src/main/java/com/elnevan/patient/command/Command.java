/*
 * Undoable action, driven by CommandManager's history cursor.
 */
package com.elnevan.patient.command;

/**
 * 文件名: Command.java
 *
 */
public interface Command {
	public void execute();
	public void undo();
	public void clear();
}
