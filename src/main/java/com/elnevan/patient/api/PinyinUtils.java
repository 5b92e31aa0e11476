package com.elnevan.patient.api;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Chinese to pinyin through pinyin4j, for searching medicine names: the full spelling and the
 * initials, lower case without tones. Characters that are not Chinese are kept as they are; a
 * character with several readings takes the first.
 */
public class PinyinUtils {

	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, for example 绿 becomes "lv".
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * "阿司匹林" gives "asipilin".
	 */
	public static String getPinYin(String chinese) {
		if (chinese == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (char c : chinese.toCharArray()) {
			String pinyin = toPinyin(c);
			// Characters with no reading are kept unchanged and not lower-cased, so "维C" gives
			// "weiC".
			sb.append(pinyin != null ? pinyin : String.valueOf(c));
		}
		return sb.toString();
	}

	/**
	 * "阿司匹林" gives "aspl".
	 */
	public static String getPinYinHeadChar(String chinese) {
		if (chinese == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (char c : chinese.toCharArray()) {
			String pinyin = toPinyin(c);
			// The initial is the first letter of the chosen reading.
			sb.append(pinyin != null ? pinyin.charAt(0) : c);
		}
		return sb.toString();
	}

	private static String toPinyin(char c) {
		try {
			String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			// Null comes back for a character pinyin4j does not know; for a character with several
			// readings, the first listed one is used.
			if (readings != null && readings.length > 0 && readings[0].length() > 0) {
				return readings[0];
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// This is only thrown for an invalid format combination; the character then passes
			// through unchanged.
			e.printStackTrace();
		}
		return null;
	}
}
