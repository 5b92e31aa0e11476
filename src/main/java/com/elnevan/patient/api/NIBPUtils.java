/*
 * Keeps one shared in-memory list of stored blood-pressure readings, loaded from the database and
 * extended as measurements arrive. On request it splits that list into groups by calendar day,
 * week, month or measurement plan. Each group gets average systolic, diastolic and beat values and
 * a level, found by placing each pressure in its own band and merging the two results. The band
 * methods write an offset into the NIBP_LEVEL constant they return, so that offset reflects
 * whichever value was classified last.
 */
package com.elnevan.patient.api;

import com.elnevan.patient.api.NIBPGroupData.NIBP_LEVEL;
import com.elnevan.patient.db.DataBaseImpl;
import com.elnevan.patient.measure.nibp.NibpData;
import com.elnevan.patient.storage.NIBPStorageData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class NIBPUtils {
	public static List<NIBPStorageData> groups = new ArrayList<NIBPStorageData>();

	public static void initDatas() {
		groups.clear();

		long currentTime = System.currentTimeMillis();
		Calendar current = Calendar.getInstance();
		current.setTimeInMillis(currentTime);
		current.set(current.get(Calendar.YEAR) - 1, current.get(Calendar.MONTH),
				current.get(Calendar.DAY_OF_MONTH));

		// The range starts at epoch 0, so every stored reading up to now is loaded; clearing first
		// keeps a reload from duplicating entries.
		DataBaseImpl.getDatabase().findNibpItemsBetweenByTime(groups, 0, currentTime);

	}

	public static void addNibpData(NibpData data) {
		List<BpData> bpdatas = data.getData();
		for (BpData bd : bpdatas) {
			NIBPStorageData d = new NIBPStorageData(bd);
			groups.add(d);
		}
	}

	/**
	 * Only readings with a positive systolic value are averaged, so zeroed readings do not pull
	 * the mean down; with none counted the result is {0, 0, 0}.
	 */
	public static int[] getAVRNIBP(List<NIBPStorageData> datas) {
		double ssy = 0, szy = 0, beat = 0;
		int length = 0;
		for (int i = 0; i < datas.size(); i++) {
			NIBPStorageData data = datas.get(i);
			if (data.getSsy() > 0) {
				length++;
				ssy += data.getSsy();
				szy += data.getSzy();
				beat += data.getBeat();
			}
		}
		int[] nibp = null;
		if (length == 0) {
			nibp = new int[] { 0, 0, 0 };

		} else {
			// nextUp lifts an exact .5 just past half before rint, so halves round up instead of
			// to even: a systolic sum of 245 over 2 readings is 122.5 and gives 123, not 122.
			nibp = new int[] { (int) Math.rint(Math.rint(Math.nextUp(ssy / length))),
					(int) Math.rint(Math.rint(Math.nextUp(szy / length))),
					(int) Math.rint(Math.rint(Math.nextUp(beat / length))) };
		}

		return nibp;
	}

	/**
	 * The systolic band decides unless the diastolic band lies further out on the same side:
	 * systolic 150 (HIGH) with diastolic 105 (HIGHER) gives HIGHER. A NORMAL systolic always takes
	 * the diastolic level, even LOW or LOWER.
	 */
	public static void getLevel(NIBPGroupData data) {
		NIBP_LEVEL level = NIBP_LEVEL.NIBP_NORMAL;
		int[] nibp = getAVRNIBP(data.getDatas());
		data.setAvrSSY(nibp[0]);
		data.setAvrSZY(nibp[1]);
		data.setAvrBeat(nibp[2]);
		// Systolic is classified before diastolic here, so when both return the same constant the
		// offset left on it is the diastolic one.
		NIBP_LEVEL level_h = getHighLevel(nibp[0]);
		NIBP_LEVEL level_s = getLowLevel(nibp[1]);
		switch (level_h) {
		case NIBP_NORMAL:
			level = level_s;
			break;
		case NIBP_HIGH:
			if (level_s.equals(NIBP_LEVEL.NIBP_HIGHER) || level_s.equals(NIBP_LEVEL.NIBP_HIGHEST)) {
				level = level_s;
			} else {
				level = level_h;
			}
			break;
		case NIBP_HIGHER:
			if (level_s.equals(NIBP_LEVEL.NIBP_HIGHEST))
				level = level_s;
			else
				level = level_h;
			break;
		case NIBP_HIGHEST:
			level = level_h;
			break;
		case NIBP_LOW:
			if (level_s.equals(NIBP_LEVEL.NIBP_LOWER)) {
				level = level_s;
			} else {
				level = level_h;
			}
			break;
		case NIBP_LOWER:
			level = level_h;
			break;

		default:
			break;
		}
		data.setLevel(level);
	}

	/**
	 * Same merge as the group version, but uses only the first reading of the measurement and
	 * stores nothing; an empty reading list makes get(0) throw.
	 */
	public static NIBP_LEVEL getLevel(NibpData data) {
		NIBP_LEVEL level = NIBP_LEVEL.NIBP_NORMAL;

		int ssy = data.getData().get(0).getSsy();
		int szy = data.getData().get(0).getSzy();
		// Both bands set the offset on the shared level, so on a tie the systolic one, which the
		// switch picks, is set last.
		NIBP_LEVEL level_s = getLowLevel(szy);
		NIBP_LEVEL level_h = getHighLevel(ssy);
		switch (level_h) {
		case NIBP_NORMAL:
			level = level_s;
			break;
		case NIBP_HIGH:
			if (level_s.equals(NIBP_LEVEL.NIBP_HIGHER) || level_s.equals(NIBP_LEVEL.NIBP_HIGHEST)) {
				level = level_s;
			} else {
				level = level_h;
			}
			break;
		case NIBP_HIGHER:
			if (level_s.equals(NIBP_LEVEL.NIBP_HIGHEST))
				level = level_s;
			else
				level = level_h;
			break;
		case NIBP_HIGHEST:
			level = level_h;
			break;
		case NIBP_LOW:
			if (level_s.equals(NIBP_LEVEL.NIBP_LOWER)) {
				level = level_s;
			} else {
				level = level_h;
			}
			break;
		case NIBP_LOWER:
			level = level_h;
			break;

		default:
			break;
		}
		return level;
	}

	/**
	 * 150 is HIGH with offset (int)(2.5 * 10) = 25. Values of 80 or less, zero and negatives
	 * included, fall to LOWER with offset 0.625 times the value, so 80 gives 50.
	 */
	private static NIBP_LEVEL getHighLevel(int ssy) {
		if (ssy >= 90 && ssy < 140) {
			NIBP_LEVEL.NIBP_NORMAL.setOver(1 * (ssy - 90));
			return NIBP_LEVEL.NIBP_NORMAL;
		} else if (ssy >= 140 && ssy < 160) {
			NIBP_LEVEL.NIBP_HIGH.setOver((int) (2.5 * (ssy - 140)));
			return NIBP_LEVEL.NIBP_HIGH;
		} else if (ssy >= 160 && ssy < 180) {
			NIBP_LEVEL.NIBP_HIGHER.setOver((int) (2.5 * (ssy - 160)));
			return NIBP_LEVEL.NIBP_HIGHER;
		} else if (ssy >= 180) {
			NIBP_LEVEL.NIBP_HIGHEST.setOver((int) (0.4 * (ssy - 180)));
			return NIBP_LEVEL.NIBP_HIGHEST;
		} else if (ssy > 80 && ssy < 90) {
			NIBP_LEVEL.NIBP_LOW.setOver(5 * (ssy - 80));

			return NIBP_LEVEL.NIBP_LOW;

		} else {
			NIBP_LEVEL.NIBP_LOWER.setOver((int)(0.625f*ssy));
			return NIBP_LEVEL.NIBP_LOWER;
		}

	}

	/**
	 * Diastolic bounds differ: 75 is NORMAL with offset (int)(1.6 * 15) = 24, and 50 or less is
	 * LOWER with the value itself as offset.
	 */
	private static NIBP_LEVEL getLowLevel(int szy) {
		if (szy >= 60 && szy < 90) {
			
			NIBP_LEVEL.NIBP_NORMAL.setOver((int)(1.6 * (szy - 60)));
			return NIBP_LEVEL.NIBP_NORMAL;
		} else if (szy >= 90 && szy < 100) {
			NIBP_LEVEL.NIBP_HIGH.setOver(5 * (szy - 90));
			return NIBP_LEVEL.NIBP_HIGH;
		} else if (szy >= 100 && szy < 110) {
			NIBP_LEVEL.NIBP_HIGHER.setOver(5 * (szy - 100));
			return NIBP_LEVEL.NIBP_HIGHER;
		} else if (szy >= 110) {
			NIBP_LEVEL.NIBP_HIGHEST.setOver((int) (0.4 * (szy - 110)));
			return NIBP_LEVEL.NIBP_HIGHEST;
		} else if (szy > 50 && szy < 60) {
			NIBP_LEVEL.NIBP_LOW.setOver(5 * (szy - 50));
			return NIBP_LEVEL.NIBP_LOW;
		} else {
			NIBP_LEVEL.NIBP_LOWER.setOver(szy);
			return NIBP_LEVEL.NIBP_LOWER;
		}

	}

	public static void getGroupDatas(List<NIBPGroupData> datas, NIBPGroupData.QUERY_RULE rule) {
		// The bucket walks below only work if this order puts the newest reading first.
		Collections.sort(groups);
		datas.clear();
		switch (rule) {
		case DAY: {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
			long div = calendar.getTimeInMillis();

			NIBPGroupData groupData = new NIBPGroupData();

			// A reading older than the boundary closes the group and moves the boundary back
			// without advancing i, so it is tested again until its bucket is reached; empty
			// buckets are skipped. The week and month loops follow the same pattern.
			for (int i = 0; i < groups.size();) {
				NIBPStorageData data = groups.get(i);
				if (data.getMeasuretime() < div) {
					if (groupData.size() != 0) {
						groupData.setTime(div);
						groupData.setRule(rule);
						getLevel(groupData);
						datas.add(groupData);
					}

					groupData = new NIBPGroupData();
					// Steps back one calendar day, so boundaries stay at local midnight even
					// across days that are not 24 hours long.
					calendar.add(Calendar.DAY_OF_MONTH, -1);
					div = calendar.getTimeInMillis();
					continue;
				}
				i++;
				groupData.add(data);
			}
			if (groupData.size() != 0) {
				groupData.setTime(div);
				groupData.setRule(rule);
				getLevel(groupData);
				datas.add(groupData);
			}
			break;
		}
		case WEEK: {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			// DAY_OF_WEEK gives Sunday 1 and Monday 2, so Sunday becomes 8 to count as the last
			// day: Wednesday steps back 4 - 2 = 2 days and Sunday 8 - 2 = 6 to Monday midnight. A
			// day below 1 rolls into the previous month.
			int week = calendar.get(Calendar.DAY_OF_WEEK);
			if (week == Calendar.SUNDAY) {
				week += 7;
			}
			week -= Calendar.MONDAY;
			calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH) - week, 0, 0, 0);

			long div = calendar.getTimeInMillis();

			NIBPGroupData groupData = new NIBPGroupData();

			for (int i = 0; i < groups.size();) {
				NIBPStorageData data = groups.get(i);
				if (data.getMeasuretime() < div) {
					if (groupData.size() != 0) {
						groupData.setTime(div);
						groupData.setRule(rule);
						getLevel(groupData);
						datas.add(groupData);
					}

					groupData = new NIBPGroupData();
					calendar.add(Calendar.DAY_OF_MONTH, -7);
					div = calendar.getTimeInMillis();
					continue;
				}
				i++;

				groupData.add(data);
			}
			if (groupData.size() != 0) {
				groupData.setTime(div);
				groupData.setRule(rule);
				getLevel(groupData);
				datas.add(groupData);
			}
			break;
		}
		case MONTH: {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1, 0, 0, 0);
			long div = calendar.getTimeInMillis();
			NIBPGroupData groupData = new NIBPGroupData();

			for (int i = 0; i < groups.size();) {
				NIBPStorageData data = groups.get(i);
				if (data.getMeasuretime() < div) {
					if (groupData.size() != 0) {
						groupData.setTime(div);
						groupData.setRule(rule);
						getLevel(groupData);
						datas.add(groupData);
					}
					groupData = new NIBPGroupData();
					// From January, month minus one is -1, which the lenient calendar turns into
					// December of the previous year.
					calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) - 1, 1, 0,
							0, 0);
					div = calendar.getTimeInMillis();
					continue;
				}
				i++;
				groupData.add(data);

			}

			if (groupData.size() != 0) {
				groupData.setTime(div);
				groupData.setRule(rule);
				getLevel(groupData);
				datas.add(groupData);
			}
			break;
		}
		case AMB: {
			List<MeasurePlanModel> models = MeasurePlanManager.getManager(null).getAllModels();
			for (int j = 0; j < models.size(); j++) {
				int id = models.get(j).getId();
				NIBPGroupData groupData = new NIBPGroupData();

				for (int i = 0; i < groups.size(); i++) {
					NIBPStorageData data = groups.get(i);
					if (data.getPlan_id() == id) {
						// Plan times are in seconds and widened by two minutes on each side, and
						// an end time of 0 leaves the window open; a plan starting at 1000 s
						// accepts readings from 880000 ms on.
						if (data.getMeasuretime() >= models.get(j).getStartTime() * 1000L - 2 * 60 * 1000
								&& ((models.get(j).getEndTime() == 0)
										|| data.getMeasuretime() <= models.get(j).getEndTime()
												* 1000L + 2 * 60 * 1000)) {
							groupData.add(data);
						}
					}

				}
				if (groupData.size() != 0) {
					groupData.setTime(models.get(j).getStartTime() * 1000L);
					groupData.setRule(rule);
					getLevel(groupData);
					datas.add(groupData);
				}

			}

			break;
		}
		default:
			break;
		}

	}

}
