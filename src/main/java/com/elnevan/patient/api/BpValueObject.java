/*
 * Copies a short array element by element into a new array, or clones the first BpData of a List;
 * any other input returns null, and an empty List throws IndexOutOfBoundsException.
 */
package com.elnevan.patient.api;

import java.util.List;

public class BpValueObject {
	public static Object clone(Object clon)
	{
		Object result = null;
		if(clon instanceof short[])
		{
			short[] data = (short[])clon;
			short[] datas = new short[data.length];
			System.arraycopy(data, 0, datas, 0, datas.length);
			result = datas;
		}
		if(clon instanceof List)
		{
			BpData nibp = ((List<BpData>)clon).get(0);
			try {
				result = nibp.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
}
