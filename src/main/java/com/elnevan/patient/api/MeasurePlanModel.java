/*
 * Holds a measurement plan whose day and night intervals, in seconds, turn a start timestamp in
 * Unix seconds into a 24-hour list of measurement offsets in minutes. getTotalCount walks AddTime
 * clock values from the start clock time through the next day, taking each step from getLength,
 * and caches the result in spaceTime for getSpaceTime and isEqualModel. calcIntervalTimeByCounts
 * runs the other way, recovering day_time and night_time from such an offset list. setStartTime
 * with needType true snaps the start to the next slot through getNextTime and getTime. The
 * interval pair 57600/28800 marks a plan with no interval schedule and is special-cased in several
 * methods.
 */
package com.elnevan.patient.api;

import java.util.Calendar;
import java.util.Date;

public class MeasurePlanModel {
	public final static int NOT_GET_PLAN_DATA=0;//未获取方案
	public final static int HAVE_GET_PLAN_DATA=1;//已获取计划
	public final static int HAVE_UPLOAD_PLAN_DATA=2;//已上传计划
	public final static int PLAN_STOP=0;//计划暂停
	public final static int PLAN_RUNNING=1;//计划运行中
	
	/**
	 * Returns a new model with only id, both intervals and alarm time copied; start time, run
	 * flag, counters and cached offsets keep their defaults.
	 */
	public MeasurePlanModel clone(){
		MeasurePlanModel model=new MeasurePlanModel();
		model.setId(getId());
		model.setDay_time(getDay_time());
		model.setNight_time(getNight_time());
		model.setAlarmTime(getAlarmTime());
		return model;
	}

	
	private int currentCount=0;//当前测量次数
	private int id;
	private int user_id;

	/**
	 * Intervals are in seconds; getLength divides them by 60 so that steps are taken in minutes.
	 */
	private int day_time=30*60;//测量白天的时间间隔
	private int night_time=60*60;//测量夜晚的时间间隔
	private int startTime;//开始时间
	private int endTime;//结束时间
	private short alarmTime=60;//报警时间
	private boolean isrun=false;//是否开启,默认为关
	
	//是否得到过的服务器的数据
	private int mIsGetPlanData=NOT_GET_PLAN_DATA;
	
	//是否为有效计划数据
	private int mValid=-1;
	
	public int getValid() {
		return mValid;
	}

	public void setValid(int valid) {
		this.mValid = valid;
	}
	
	public int getIsGetPlanData() {
		return mIsGetPlanData;
	}

	public void setIsGetPlanData(int isgetPlanData) {
		this.mIsGetPlanData = isgetPlanData;
	}
	
	
	public boolean isRun() {
		return isrun;
	}

	public void setRun(boolean run) {
		isrun = run;
	}

	private short[] spaceTime;
	/**
	 * Fills spaceTime with minute offsets from the start time's clock position and returns how
	 * many entries were written; entry 0 is always 0 and unused slots of the 1500-element array
	 * stay 0.
	 */
	public short getTotalCount(){
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(startTime*1000L);
		int startHour=c.get(Calendar.HOUR_OF_DAY);
		int startMinute=c.get(Calendar.MINUTE);
		
		
		
		AddTime startTime=new AddTime(startHour,startMinute);
		// The window ends one minute after the same clock time on the next day, so a point landing
		// exactly 24 hours later is still stored, because moreThan counts equality as later.
		AddTime endTime=new AddTime(startHour+24,startMinute+1);
		short array[]=new short[1500];
		totalCount=0;
		array[totalCount++]=0;
		// The no-interval pair keeps only the leading 0 in the array but reports a count of 0.
		if(this.day_time==57600&&this.night_time==28800){
			spaceTime=array;
			return 0;
			}
		
		while(startTime.lessThan(endTime)){
			//当前间隔
			int needler=getLength(startTime);
			
			//下一次的间隔
			 int length=getLength(startTime.add(needler));

			// When the interval would change after this step, the step is cut to reach the 22:00
			// or 06:00 boundary instead. Example: with a 30-minute day and a 60-minute night, at
			// 21:40 the current length is 30 and the length at 22:10 is 60, so res is
			// 22*60-21*60-40 = 20; the next point is 22:00 at offset 20, then 23:00 at offset 80.
			if(length!=needler){
			//白天改为晚上间隔
				if((startTime.hour>=6&&startTime.hour<22)||(startTime.hour>=30&&startTime.hour<=46)){
					AddTime tmeTime=new AddTime(22,0);
					// Adds 24 to the boundary hour when the current point is already past it,
					// keeping both on the same 0–47 hour scale.
					tmeTime.hour=tmeTime.hour<startTime.hour?tmeTime.hour+24:tmeTime.hour;
					//距离晚上的时间
					int res= tmeTime.hour*60-startTime.hour*60-startTime.minute;
					
					// If the next interval is longer than two hours, the step goes to the boundary
					// plus one whole next interval; otherwise it stops at the boundary.
					length = length > 120 ? length + res : res;
				}else{
					AddTime tmeTime=new AddTime(6,0);
					tmeTime.hour=tmeTime.hour<startTime.hour?tmeTime.hour+24:tmeTime.hour;
					//夜晚改为白天间隔
					int res= tmeTime.hour*60-startTime.hour*60-startTime.minute;
					
					length = length > 120 ? length + res : res;
				}
			}
			
			
			startTime.addSelf(length);	
			if(startTime.moreThan(endTime)){
				break;
			}
			
			try {
				array[totalCount]=(short) ((startTime.hour-
						startHour)*60+(startTime.minute-startMinute));
			} catch (Exception e) {
				e.printStackTrace();
			}
			totalCount++;
		}
		spaceTime=array;
		return totalCount;
	}
	
	/**
	 * Clock time whose hour is never wrapped, so hours 24–47 stand for the next day; minutes are
	 * normalised into 0–59 and the carry is added to the hour.
	 */
	class AddTime{
		 int hour;
		 int minute;
		 public AddTime(int hour,int minute){
			 this.hour = hour;
			 this.minute = minute;
		 }
		 /**
		  * Returns a shifted copy and leaves this value unchanged, unlike addSelf, which moves
		  * this value in place.
		  */
		 public AddTime add(int minutes){
			 AddTime temp=new AddTime(this.hour,this.minute);
			 temp.minute+=minutes;
			 int inc=temp.minute/60;
			 temp.minute%=60;
			 temp.hour+=inc;
			 return temp;
			 
		 }
		 
		 public void addSelf(int minutes){
			 this.minute+=minutes;
			 int inc=this.minute/60;
			 this.minute%=60;
			 this.hour+=inc;
		 }
		 
		 /**
		  * True when this time is at or after the other one; equal times count as more.
		  */
		 public boolean moreThan(AddTime compire){
			 boolean res=true;
			 if(this.hour<compire.hour){
				 res=false;
			 }else{
				 if(this.hour>compire.hour){
					 res=true;
				 }else{
					 if(this.minute<compire.minute){
						 res=false;
					 }
				 }
			 }
			 return res;
		 }
		 
		 /**
		  * True only when strictly earlier; equal times return false.
		  */
		 public boolean lessThan(AddTime compire){
			 boolean res=true;
			 if(this.hour>=compire.hour){
				 if(this.hour>compire.hour){
					 res=false;
				 }else{
					 if(this.minute<compire.minute){
						 
					 }else{
						 res=false;
					 }
				 }
			 }
			 return res;
		 }
		
	}
	
	/**
	 * Returns the interval in minutes: day from 06:00 inclusive to 22:00 exclusive, and again from
	 * 30:00 to 46:00 for the second day, night otherwise.
	 */
	private int getLength(AddTime addTime){
		int length=0;
		if(addTime.hour<24){
			if(addTime.moreThan(new AddTime(6, 0))&&addTime.lessThan(new AddTime(22, 0))){
				length=this.day_time/60;
			}else{
				length=this.night_time/60;
			}
		}else{
			if(addTime.moreThan(new AddTime(30, 0))&&addTime.lessThan(new AddTime(46, 0))){
				length=this.day_time/60;
			}else{
				length=this.night_time/60;
			}	
		}
		return length;
	}
	
	
	/**
	 * 当前测量次数
	 * @return
	 */
	public int getCurrentCount() {
		return currentCount;
	}

	public void setCurrentCount(int currentCount) {
		this.currentCount = currentCount;
	}


	private short totalCount;
	/**
	 * Tags returned by judgeIsDayOrNight; NIGHTTODAY and DAYTONIGHT are the hours where the day
	 * period starts and ends.
	 */
	private static final int DAY=9000;
	private static final int NIGHT=9001;
	public static final int NIGHTTODAY=6;
	public static final int DAYTONIGHT=22;
	public static final int DAY_SPACE_TIME=16;//day 间隔时间
	public static final int NIGHT_SPACE_TIME=8;//night 间隔时间
	
	 private int judgeIsDayOrNight(int hour){
		int res;
		if(hour>=NIGHTTODAY&&hour<DAYTONIGHT){
			res=DAY;
		}else{
			res=NIGHT;
		}
		return res;
	}
		
	
	/**
	 * Moves startTime forward to the first slot after it: if the next slot from getNextTime stays
	 * in the same day or night period, startTime becomes that slot; otherwise it becomes the
	 * period boundary from getTime. Example: 21:40 with a 30-minute day interval gives 22:00,
	 * which is night, so startTime becomes 22:00 of the same date.
	 */
	private void setInitalizeTime(){
		int a = startTime;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(a*1000L);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND);
		
		int day_or_night;
		int countCalcTime;
		int inc;

		if(this.day_time==57600&&this.night_time==28800){
			startTime = 0;
			return;
		}
		
		day_or_night = judgeIsDayOrNight(hour);
		if(day_or_night == DAY){
			countCalcTime = getNextTime(startTime, this.day_time);
			c.setTimeInMillis(countCalcTime*1000L);
			hour = c.get(Calendar.HOUR_OF_DAY);
			if(day_or_night == judgeIsDayOrNight(hour)){
				countCalcTime = getNextTime(startTime, this.day_time);
				inc = countCalcTime - startTime;
			}else{
				countCalcTime = getTime(startTime, MeasurePlanModel.DAYTONIGHT);
				inc = countCalcTime - startTime;
			}
		}else{
			countCalcTime = getNextTime(startTime, this.night_time);
			c.setTimeInMillis(countCalcTime*1000L);
			hour = c.get(Calendar.HOUR_OF_DAY);
			if(day_or_night == judgeIsDayOrNight(hour)){
				countCalcTime = getNextTime(startTime, this.night_time);
				inc = countCalcTime - startTime;
			}else{
				// The 06:00 boundary is taken on the next slot's date: 23:00 with an 8-hour night
				// interval first lands at 07:00 the next day, which is day, so startTime becomes
				// 06:00 of that next day.
				countCalcTime = getTime(countCalcTime,MeasurePlanModel.NIGHTTODAY );
				inc = countCalcTime - startTime;
			}
		}
		startTime += inc;
	}
	
	/**
	 * 获取两个时间顾得出的时间
	 * @return 返回时间戳
	 */
	public static int getCalcTime(int time0,int time1){
		// Keeps time0's date and hour and drops the seconds; the minute changes only for a time1
		// of 1800. At 08:45 the minute becomes 60, which Date rolls to 09:00; at 08:10 it becomes
		// 60-10 = 50, giving 08:50. Any other time1 gives the start of the hour.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time0*1000L);
		//时
		int temp0 = c.get(Calendar.HOUR_OF_DAY);
		int temp1 = c.get(Calendar.MINUTE);
		//分
		int temp2 = 0;
		
		//所选时间改为分钟
		if(time1 == 1800){
			if(temp1-time1/60>0){
				temp2 = time1*2/60;
			}else{
				temp2 = time1*2/60 - temp1;
			}
			
		}
		// The deprecated Date constructor works in the default time zone and takes the year minus
		// 1900 and a zero-based month.
		Date date = new Date(c.get(Calendar.YEAR)-1900 , c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),temp0, temp2);
		int surTime = (int) (date.getTime()/1000);
		return surTime;
	}
	
	/**
	 * Returns time0's date at hour time1 with zero minutes; a day_time of 57600 forces the hour to
	 * 22, otherwise a night_time of 28800 forces it to 6.
	 */
	public int getTime(int time0,int time1){
		
		if(day_time == 57600){
			time1 = DAYTONIGHT;
		}else if(night_time == 28800){
			time1 = NIGHTTODAY;
		}
		
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time0*1000L);
		Date date = new Date(c.get(Calendar.YEAR)-1900 , c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),time1, 0);
		int surTime = (int) (date.getTime()/1000);
		return surTime;
	}
	
	public static int getHour(int time){
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time*1000L);
		return  c.get(Calendar.HOUR_OF_DAY);
		
	}
	
	/**
	 * Rounds up to the next slot for intervals counted in half hours: with 1800, 09:10 gives 09:30
	 * and 09:40 gives 10:00; 3600 gives the next full hour; 7200 and 28800 add 2 or 8 hours at
	 * minute 0; 57600 gives the next midnight. Other intervals only drop the seconds.
	 */
	public static int getNextTime(int time, int normalTime){
		// 以半小时为单位的间隔
		int type = normalTime/60/30;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time*1000L);
		int day = c.get(Calendar.DATE);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		switch (type) {
		case 1:
			minute += 30;
			if(minute >= 60){
				hour ++;
				minute = 0;
			}else{
				minute = 30;
			}
			break;
		case 2:
			hour ++;
			minute = 0;
			break;
		case 4:
			hour += 2;
			minute = 0;
			break;
		case 16:
			hour+=8;
			minute=0;
			break;
		case 32:
			hour=24;
			minute=0;
			break;		
		default:
			break;
		}
		// An hour of 24 or more moves to the next day; a day past the month's end is rolled into
		// the next month by the Date constructor.
		if(hour >= 24){
			day  ++;
		}

		hour %= 24;

		Date date = new Date(c.get(Calendar.YEAR)-1900 , c.get(Calendar.MONTH), day, hour, minute);


		return (int) (date.getTime()/1000);
		
	}

	
	
	

	public int getUser_id() {
		return user_id;
	}


	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getDay_time() {
		return day_time;
	}

	public void setDay_time(int day_time) {
		this.day_time = day_time;
	}

	public int getNight_time() {
		return night_time;
	}

	public void setNight_time(int night_time) {
		this.night_time = night_time;
	}

	
	public int getStartTime() {
		return startTime;
	}


	/**
	 * With needType true, the value is also snapped by setInitalizeTime, so day_time and
	 * night_time should be set before this call.
	 */
	public void setStartTime(int startTime,boolean needType) {
		this.startTime = startTime;
		if(needType){
			setInitalizeTime();
		}
	}


	public int getEndTime() {
		return endTime;
	}


	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	public short getAlarmTime() {
		return alarmTime;
	}

	public void setAlarmTime(short alarmTime) {
		this.alarmTime = alarmTime;
	}
		
	
	/**
	 * @return the spaceTime
	 */
	public short[] getSpaceTime() {
		// Builds the offsets on first use; once stored, the array is not rebuilt here when the
		// intervals or the start time change later.
		if(spaceTime==null||spaceTime.length==0){
			getTotalCount();
		}
		return spaceTime;
	}

	/**
	 * @param totalCount the totalCount to set
	 */
	public void setTotalCount(short totalCount) {
		this.totalCount = totalCount;
	}
	
	
	
	/**
	 * 测量计划是否有变更
	 */
	public boolean isEqualModel(MeasurePlanModel  m0){
		// Plans match only when both offset arrays have the same length and the same entries; a
		// null argument gives false. Arrays from getTotalCount have 1500 slots, so their trailing
		// zeros are compared too.
		boolean res=false;
		if(m0==null||m0.getSpaceTime()==null){
			return res;
		}
		short [] array0=getSpaceTime();
		short [] array1=m0.getSpaceTime();
		if(array0.length==array1.length){
		}else{
			return res;
		}	
		for(int i=0;i<array0.length;i++){
			if(array0[i]==array1[i]){
			}else{
				return res;
			}
		}
		res=true;
		return res;
	}
	
	
	/**
	 * Infers day_time and night_time, in seconds, from minute offsets of the kind getTotalCount
	 * produces; an empty array sets the no-interval pair. A non-empty array is expected to hold at
	 * least two offsets, because array[1] is read.
	 */
	public void calcIntervalTimeByCounts(short[] array) {
		if( array.length==0){
			day_time=57600;
			night_time=28800;
			return ;
		}
		
		long start = startTime*1000L;	
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(start);
		int startHour=c.get(Calendar.HOUR_OF_DAY);
		int startMinute=c.get(Calendar.MINUTE);
		AddTime alignTime = new AddTime(startHour,startMinute);

		int temp=0;
		// Gaps over 60 minutes are classed as 960 if over 16 hours and as 480 otherwise; shorter
		// gaps are kept as they are.
		if(array[1]-array[0]>60){
			if(array[1]-array[0]>16*60){
				temp=960;
			}else{
				temp=480;
			}
		}else{
			temp=array[1]-array[0];
		}
		day_time=0;
		for(int i = 1;i<array.length;i++){
			int index=temp;
			int temp0=0;
			if(array[i]-array[i-1]>60){
				if(array[i]-array[i-1]>16*60){
					temp0=960;
				}else{
					temp0=480;
				}
			}else{
				temp0=(array[i]-array[i-1]);
			}
			
			AddTime plusTime = alignTime.add(array[i]-array[i-1]);
			// When the gap class changes, a new gap of at most 60 minutes goes to the period that
			// contains its end point and the previous gap goes to the other period; a longer new
			// gap is assigned the opposite way. Example: offsets 0, 30, 60, 120 from 21:00 switch
			// from 30 to 60 at 23:00, giving night_time 3600 and day_time 1800.
			if(index!=temp0){
				//切换了一次时间 起始改为白天
				if(plusTime.hour>=6&&plusTime.hour<22||plusTime.hour>=30&&plusTime.hour<46){
					if(temp0<=60){//切换到短模式
						night_time=index*60;
						day_time=temp0*60;	
					}else{
						night_time=temp0*60;
						day_time=index*60;
					}
				}else{
					if(temp0<=60){//切换到短模式
						night_time=temp0*60;
						day_time=index*60;
					}else{
						night_time=index*60;
						day_time=temp0*60;
					}
				}
				temp=temp0;
			}	
			alignTime=plusTime;
		}
		
		// If the gap class never changes, day_time stays 0, so both intervals take the first gap.
		if(day_time==0){
			day_time=night_time=(array[1]-array[0])*60;
		}
	}
		
}
