/*
 * Turns a structured ECG result byte array into a map of readable diagnosis texts. parseBuffer
 * reads bytes 0-11 as per-lead ST codes through parseST, byte 12 as the T code, byte 13 as the
 * axis code, bytes 14-37 through parseRhythm, and byte 38 as the form code. Each code becomes text
 * through ECGDiagnoticList.getDiseaseName. getStringByRhythm flattens the ST and rhythm entries
 * into one comma-separated string. The short[] methods work on 12 per-lead ST values and filter
 * them by which leads are abnormal together.
 */
package com.elnevan.patient.measure.ecg;

import android.content.Context;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class STParse {
	public static final String TAG = "STParse";
	public static final String FORM_KEY = "form_key";
	public static final String RHYTHM_KEY = "rhythm_key";
	public static final String AXIS_KEY = "axis_key";
	public static final String T_KEY = "t_key";
	public static final String ST_KEY = "st_key";

	/**
	 * 解析结构化心电数据
	 * @param buffer  结构化数据
	 * @return 返回解析后的诊断，形态，节律，电轴，T波的Map
	 */
	public static Map<String, String> parseBuffer(byte[] buffer) {

		Context context=DfthMonitorApplication.getInstance();
		Map<String,String> strings=new HashMap<String,String>();
		String diseaseName="";
		STParse.parseST(buffer,strings);
		int i=12;

		if(buffer[i]!=0){
			diseaseName=ECGDiagnoticList.getInstance(context).getDiseaseName(buffer[i]);
			strings.put(T_KEY, diseaseName);
		}
		i++;
		// Axis byte values 0 and 38 both leave AXIS_KEY unset.
		if(buffer[i]!=0 && buffer[i]!=38){
			diseaseName=ECGDiagnoticList.getInstance(context).getDiseaseName(buffer[i]);
			strings.put(AXIS_KEY, diseaseName);
		}
		i=i+1;
		STParse.parseRhythm(buffer,strings);
		// i goes 13 → 14 → 38 here, where the form code is read.
		i=i+24;
		// Form byte values 0 and 45 leave FORM_KEY unset.
		if(buffer[i]!=0 && buffer[i]!=45){
			diseaseName=ECGDiagnoticList.getInstance(context).getDiseaseName(buffer[i]);
			strings.put(FORM_KEY, diseaseName);
		}
		return strings;
	}

	private static void parseRhythm(byte[] buffer, Map<String, String> strings) {
		String diseaseName=""; 
		Context context=DfthMonitorApplication.getInstance();
		for (int i = 14; i < 38; i++) {// 当前值与上一个值的诊断不同时才加入
			// Byte 13 (the axis) serves as the "previous" value for i = 14. Codes 0 and 1 are
			// skipped, as are codes equal to, or naming the same disease as, the byte before. Only
			// adjacent repeats are dropped: 5,5,7 yields name(5)@name(7), while 5,7,5 yields all
			// three.
			if(buffer[i]!=0&&buffer[i]!=1&&buffer[i]!=buffer[i-1]&& !ECGDiagnoticList.getInstance(context).getDiseaseName(buffer[i]).equals(ECGDiagnoticList.getInstance(context).getDiseaseName(buffer[i-1]))){
				diseaseName+=ECGDiagnoticList.getInstance(context).getDiseaseName(buffer[i]);
				diseaseName+="@";
			}
		}
		if(!diseaseName.equals("")){
			// Removes the trailing "@" left by the last appended name.
			diseaseName=diseaseName.substring(0, diseaseName.length()-1);
			strings.put(RHYTHM_KEY, diseaseName);
		}
	}

	// parse ST info of ECG
	private static void parseST(byte buffer[],Map<String,String> strings){
		if( buffer != null && buffer.length > 0){
			String upperInfo = "";
			String lowerInfo = "";
			boolean isUpperex = false, isLowerex = false;
			int diseaseNum = 0;

			for(int i = 0; i < 12; i++){
				// Leads coded 0x1D are gathered. diseaseNum then holds 0x1D, the code whose name
				// follows the lead list.
				if(buffer[i] == 0x1D){//regard as upper exception if there's a lead
					upperInfo=upperInfo+STParse.getLead(i);
					isUpperex = true;
					diseaseNum = buffer[i];
				}
			}

			if(!"".equals(upperInfo)){
				// Each lead label ends in " 、". Cutting the last character removes the final "、"
				// before the leadered text is appended.
				upperInfo = upperInfo.substring(0, upperInfo.length()-1) + DfthMonitorApplication.getStringRes(R.string.leadered);
			}
			if(isUpperex){
				upperInfo = upperInfo +ECGDiagnoticList.getInstance(DfthMonitorApplication.getInstance()).getDiseaseName(diseaseNum);
			}


			for(int i = 0; i < 12; i++){

				if(buffer[i] == 0x1B){//regard as lower exception if there's a lead
					lowerInfo=lowerInfo+STParse.getLead(i);
					isLowerex = true;
					diseaseNum = buffer[i];
				}

			}
			if(!"".equals(lowerInfo)){
				lowerInfo = lowerInfo.substring(0, lowerInfo.length()-1) + DfthMonitorApplication.getStringRes(R.string.leadered);
			}
			if(isLowerex){
				lowerInfo = lowerInfo +ECGDiagnoticList.getInstance(DfthMonitorApplication.getInstance()).getDiseaseName(diseaseNum);
			}

			String stinfo = null;
			// Both groups are joined with "@" so getStringByRhythm can split them into separate
			// items. stinfo stays null when neither code occurs, and then ST_KEY is absent.
			if(isUpperex && isLowerex){
				stinfo = upperInfo+"@"+lowerInfo;
			}
			else if(!isUpperex){
				if(isLowerex){
					stinfo = lowerInfo;
				}
			}else{
				stinfo = upperInfo;
			}

			if(stinfo != null){
				strings.put(ST_KEY, stinfo);
			}
		}
	}

	/**
	 * Indexes 0-11 map to lead labels ending in a separator. Any other number gives an empty
	 * string.
	 */
	public static String getLead(int num) {
		String lead = "";
		switch (num) {
			case 0://I
				lead = "I 、";
				break;
			case 1://II
				lead = "II 、";
				break;
			case 2://III
				lead = "III 、";
				break;
			case 3://aVR
				lead = "avR 、";
				break;
			case 4://AVL
				lead = "avL 、";
				break;
			case 5://AVF
				lead = "avF 、";
				break;
			case 6://V1
				lead = "V1 、";
				break;
			case 7://V2
				lead = "V2 、";
				break;
			case 8://V3
				lead = "V3 、";
				break;
			case 9://V4
				lead = "V4 、";
				break;
			case 10://V5
				lead = "V5 、";
				break;
			case 11://V6
				lead = "V6 、";
				break;
			default:
				break;
		}
		return lead;
	}

	/**
	 * Lists the leads with ST elevation and ST depression
	 * @param content ST values of the 12 leads
	 * @param context Context
	 * @return lead information, or an empty string if no lead is affected
	 */
	public static String parseST(short[] content,Context context){
		// Unlike the byte[] overload, lead labels keep their trailing separator here, and each
		// group ends with "；". The result is empty when no value equals 0x1D or 0x1B.
		String str = "";
		boolean up_ST = false;
		boolean down_ST = false;
		int level = 0;
		for(int i = 0; i < 12; i++){
			if(content[i] == 0x1d){
				str=str+STParse.getLead(i);
				up_ST = true;
				level = content[i];
			}
		}

		if(up_ST){
			str=str+ECGDiagnoticList.getInstance(null).getDiseaseName(level);
			str = str+"；";
		}

		for(int i = 0; i < 12; i++){

			if(content[i] == 0x1B){
				str=str+STParse.getLead(i);
				down_ST = true;
				level = content[i];
			}
		}

		if(down_ST){
			str=str+ECGDiagnoticList.getInstance(context).getDiseaseName(level);
			str = str+"；";
		}
		return str;
	}

	/**
	 * Zeroes the whole array in place unless getIsSTexception finds a qualifying lead pattern.
	 * Isolated abnormal leads are therefore discarded.
	 */
	public static void setSTContent(short[] content) {
		if(!getIsSTexception(content)){
			for(int i = 0; i < content.length; i++){
				content[i] = 0;
			}
		}
	}

	private static boolean getIsSTexception(short[] content){
		// Indexes 1, 2 and 5 together, 0 and 4 together, or any neighbouring pair from 6-11 count
		// as an exception. The content array must hold at least 12 values.
		if(isStException(content[1])&&isStException(content[2])&&isStException(content[5])){
			return true;
		}
		if(isStException(content[0])&&isStException(content[4])){
			return true;
		}
		for(int i = 7; i < 12; i++){
			if(isStException(content[i])&&isStException(content[i-1])){
				return true;
			}
		}
		return false;
	}

	private static boolean isStException(short value){
		// Accepts 26 through 30 inclusive. This range covers both 0x1B (27) and 0x1D (29), the
		// depression and elevation codes checked by parseST.
		if(value > 25 && value < 31 ){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * A null buffer gives the ecg_result3 text. Otherwise every ST and rhythm item is followed by
	 * ",", so a non-empty result ends with a comma. T, axis and form entries are not used here.
	 */
	public static String getStringByRhythm(byte[] buffer) {
		String result=null;
		if(buffer==null){
			result=DfthMonitorApplication.getStringRes(R.string.ecg_result3);
		}else{
			Map<String,String> strings=parseBuffer(buffer);
			StringBuilder builder=new StringBuilder();
			if(strings.containsKey(ST_KEY)||strings.containsKey(RHYTHM_KEY)){
				Set<String> keys=strings.keySet();
				// HashMap key order decides whether ST or rhythm items come first.
				for(String key:keys){
					if(key.equals(ST_KEY)||key.equals(RHYTHM_KEY)){
						String[] str=strings.get(key).split("@");
						for(int i=0;i<str.length;i++){
							builder.append(str[i]).append(",");
						}
					}
				}
			}else{
				builder.append(DfthMonitorApplication.getStringRes(R.string.ecg_result3));
			}
			result=builder.toString();
		}
		return result;
	}

}
