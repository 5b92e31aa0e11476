package com.elnevan.patient.welcome.model;

/**
 * One welcome/splash picture, a row of table welcome_page: where it is served and stored, its
 * type and slot position, the period it is shown in, its usage text and size.
 */
public class PictureModel {
	private int id;
	private int type;
	private int position;
	/**
	 * Either path may be null until set.
	 */
	private String urlPath;
	private String localPath;
	private long startTime;
	private long endTime;
	private String usage;
	private int size;

	/**
	 * Every field stays 0 or null until its setter runs; nothing is checked or derived here.
	 */
	public PictureModel() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getUrlPath() {
		return urlPath;
	}

	public void setUrlPath(String urlPath) {
		this.urlPath = urlPath;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public String getUsage() {
		return usage;
	}

	public void setUsage(String usage) {
		this.usage = usage;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}
}
