/*
 * A disease entry holding a type code, a Chinese name, an English name and an explanation. Entries
 * sort by ascending type code, and setObject fills fields from a record's column index.
 */
package com.elnevan.patient.measure.ecg;

public class DiseaseModel implements Comparable<DiseaseModel> {

	private String disease_ch;
	private String disease_en;
	private String explain;
	private int    type;
	
	public String getDisease_ch() {
		return disease_ch;
	}
	public void setDisease_ch(String disease_ch) {
		this.disease_ch = disease_ch;
	}
	public String getDisease_en() {
		return disease_en;
	}
	public void setDisease_en(String disease_en) {
		this.disease_en = disease_en;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getExplain() {
		return explain;
	}
	public void setExplain(String explain) {
		this.explain = explain;
	}
	
	@Override
	public int compareTo(DiseaseModel another) {
		return Integer.compare(this.type, another.type);
	}
	
	/**
	 * 作为第一个字段则为type
	 * 否则就是疾病描述
	 * @param value
	 * @param i
	 */
	public void setObject(String value, int i) {
		// Column 0 must be an integer string, otherwise Integer.parseInt throws
		// NumberFormatException. Column 1 is the Chinese name, and every other index goes to the
		// explanation, so setObject never sets the English name.
		if(i == 0) {
			setType(Integer.parseInt(value));
		} else {
			if(i == 1) {
				setDisease_ch(value);
			} else {
				setExplain(value);
			}
		}
	}
	
	
}
