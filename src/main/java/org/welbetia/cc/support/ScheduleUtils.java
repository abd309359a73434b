/*
 * Detects whether two daily time ranges, stored as hhmm integers, overlap, including ranges that
 * wrap past midnight. conflicts splits each wrapping range into two same-day pieces, and
 * hasOverlap compares every piece pairwise. conflictsWithNow reuses this with a one-unit window at
 * the current time.
 */
package org.welbetia.cc.support;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.welbetia.cc.model.ScheduleItem;
import org.welbetia.cc.model.TimeOfDay;

public class ScheduleUtils {



	/**
	 * Encodes the local time as hours times 100 plus minutes, so 14:05 gives 1405.
	 */
	public static int getCurrentTimeOfDay() {
		Calendar calendar = Calendar.getInstance();
		return  (calendar.get(Calendar.HOUR_OF_DAY) * 100) + calendar.get(Calendar.MINUTE);
	}

	private static boolean hasOverlap(List<ScheduleItem> list1, List<ScheduleItem> list2){
		for (ScheduleItem t1 : list1) {     
			for (ScheduleItem t2 : list2) {        
				// The comparisons are strict, so ranges that only touch do not overlap: for
				// 0900-1000 and 1000-1100, 900 < 1100 holds but 1000 > 1000 is false.
				if (t1.getStartTime().getHhmm() < t2.getEndTime().getHhmm()
						&&	t1.getEndTime().getHhmm() > t2.getStartTime().getHhmm()) {
					return true;
				}
			}
		}

		return false;

	}

	public static boolean conflictsWithNow(ScheduleItem item) {
		ScheduleItem nowTime = new ScheduleItem();
	    nowTime.setStartTime(new TimeOfDay(getCurrentTimeOfDay()));
	    nowTime.setEndTime(new TimeOfDay(getCurrentTimeOfDay() + 1));
		return conflicts(item, nowTime);
	}

	public static boolean conflicts(ScheduleItem item1, ScheduleItem item2){
		List<ScheduleItem> list1 = new ArrayList<ScheduleItem>();
		List<ScheduleItem> list2 = new ArrayList<ScheduleItem>();

		//Handle items crossing midnight
		if(item1.getStartTime().getHhmm() > item1.getEndTime().getHhmm()){
			ScheduleItem item1A = new ScheduleItem();
			item1A.setStartTime(item1.getStartTime());
			item1A.setEndTime(new TimeOfDay(2359));

			ScheduleItem item1B = new ScheduleItem();
			item1B.setStartTime(new TimeOfDay(0));
			item1B.setEndTime(item1.getEndTime());

			list1.add(item1A);
			list1.add(item1B);
		}
		else{
			list1.add(item1);
		}

		if(item2.getStartTime().getHhmm() > item2.getEndTime().getHhmm()){
			ScheduleItem item2A = new ScheduleItem();
			item2A.setStartTime(item2.getStartTime());
			item2A.setEndTime(new TimeOfDay(2359));

			ScheduleItem item2B = new ScheduleItem();
			item2B.setStartTime(new TimeOfDay(0));
			item2B.setEndTime(item2.getEndTime());

			list2.add(item2A);
			list2.add(item2B);
		}
		else{
			list2.add(item2);
		}

		return hasOverlap(list1, list2);
	}

}
