/*
 * Keeps a singleton undo/redo history of Commands, with a cursor, current, that counts how many
 * commands from the start of the list are done. A new command drops everything past the cursor
 * before it is appended. back undoes the command just below the cursor, and go(null) redoes the
 * one at it.
 */
package com.elnevan.patient.command;

import java.util.ArrayList;
import java.util.List;

/**
 * 命令管理器
 */
public class CommandManager {
	private final static String TAG = "CommandManager";
	private static CommandManager instance;
	private List<Command> commandList;
	/**
	 * Index of the next redo slot; 0 means there is nothing to undo.
	 */
	private int current;

	private CommandManager() {
		commandList = new ArrayList<Command>(5);
		current = 0;
	}

	/**
	 * 获取类单例
	 * 
	 * @return
	 */
	public static CommandManager getInstance() {
		if (instance == null) {
			instance = new CommandManager();
		}
		return instance;
	}

	public void setnull() {
		instance = null;
	}

	/**
	 * 添加命令
	 * 
	 * @param command
	 */
	public void add(Command command) {
		synchronized (instance) {
			// Drops the redo tail, then records the command without executing it.
			for (int i = commandList.size() - 1; i >= current; i--) {
				commandList.remove(i);
			}
			commandList.add(command);
			current++;
		}
	}

	/**
	 * 执行
	 * 
	 * @param command
	 */
	public void go(Command command) {
		synchronized (instance) {
			if (command == null) {
				if (current < commandList.size()) {
					Command c = commandList.get(current);
					c.execute();
					current++;
				}
			} else {
				// Example: with list A,B,C and current 2 (C undone), go(D) removes C, appends D,
				// sets current to 3 and runs D.
				if (current < commandList.size()) {
					for (int i = commandList.size() - 1; i >= current; i--) {
						commandList.remove(i);
					}
				}
				commandList.add(command);
				current++;
				command.execute();
			}
		}
	}

	/**
	 * 回溯
	 */
	public void back() {
		synchronized (instance) {
			// Undo moves the cursor down first, so it then indexes the command being undone.
			if (current > 0 && current <= commandList.size()) {
				current--;
				Command command = commandList.get(current);
				command.undo();
			}
		}
	}

	/**
	 * 获取前一个命令
	 * 
	 * @return
	 */
	public Command getPreCommand() {
		if (current > 0) {
			return commandList.get(current - 1);
		}
		return null;
	}

	/**
	 * 清除命令
	 */
	public void clearCommand() {
		for (Command command : commandList) {
			command.clear();
		}
		commandList.clear();
		current = 0;
	}

	/**
	 * 移除某条命令
	 */
	public void removeCommand(Command command) {
		if (commandList != null && commandList.size() > 0)
			if (commandList.contains(command)) {
				int index = commandList.indexOf(command);
				commandList.remove(index);
				// Only a removal below the cursor shifts the done commands left, so the cursor
				// follows; removing from the redo tail leaves it where it is.
				if (index < current) {
					current--;
				}
			}
	}

	/**
	 * 移除当前的命令
	 */
	public void removeCurrentCommand() {
		if (commandList != null && current > 0) {
			// Removes the last done command without undoing it; with none done there is nothing
			// to remove.
			current--;
			commandList.remove(current);
		}
	}

	/**
	 * 能否回退命令
	 * 
	 * @return
	 */
	public boolean isBack() {
		if (current > 0)
			return true;
		else
			return false;
	}
}
