package com.elnevan.patient.image;

import com.elnevan.patient.api.DfthImage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The images of one themed column (ads, banners), kept in server order. Each image id is the
 * column id times ten plus its order.
 */
public class DfthImageList {
	private final int type;
	private final List<DfthImage> images = new ArrayList<DfthImage>();

	public DfthImageList(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/**
	 * The newest image version in the column, sent to the server to ask for updates; 0 when the
	 * column is empty.
	 */
	public long getVersion() {
		long version = 0;
		for (DfthImage image : images) {
			// Versions at or below 0 never raise it, so such a column reports 0 like an empty one.
			if (image.getmVersion() > version) {
				version = image.getmVersion();
			}
		}
		return version;
	}

	/**
	 * The image with this id, or null when the column has none.
	 */
	public DfthImage getImage(int id) {
		// The first match wins if two images share an id.
		for (DfthImage image : images) {
			if (image.getmId() == id) {
				return image;
			}
		}
		return null;
	}

	public void add(DfthImage image) {
		images.add(image);
	}

	public List<DfthImage> getImages() {
		return images;
	}

	public int size() {
		return images.size();
	}

	/**
	 * Removes the images whose id lies in [start, end).
	 */
	public void remove(int start, int end) {
		Iterator<DfthImage> it = images.iterator();
		while (it.hasNext()) {
			int id = it.next().getmId();
			if (id >= start && id < end) {
				it.remove();
			}
		}
	}
}
