package com.garnerex.ganttman_lib.project.calendar;

import android.content.Context;

import com.garnerex.ganttman_lib.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Class which represents days whose state differs from the week schema. They can be non working
 * days like holidays, or working days which are by the days of the week treated as non working,
 * but represent an alternative working plan.
 */
public class HolidayWorkingDay implements Comparable<HolidayWorkingDay> {
	/**
	 * Enum which represents different types of dates.
	 */
	public enum DateType {
		HOLIDAY("HOLIDAY", R.string.holiday),
		NEUTRAL("NEUTRAL", R.string.neutral),
		WORKING_DAY("WORKING_DAY", R.string.working);

		private String mTag;
		private int mTagResource;

		DateType(String tag, int tagResource) {
			mTag = tag;
			mTagResource = tagResource;
		}

		public String getTag() {
			return mTag;
		}

		/**
		 * An unknown or null tag falls back to HOLIDAY.
		 */
		public static DateType getTypeByTag(String tag) {
			for (DateType actType : DateType.values()) {
				if (actType.getTag().equals(tag)) {
					return actType;
				}
			}
			return HOLIDAY;
		}

		/**
		 * Labels follow declaration order, so list position i matches values()[i].
		 */
		public static List<String> getTypes(Context context) {
			List<String> res = new ArrayList<String>();
			for (DateType actType : values()) {
				res.add(context.getString(actType.mTagResource));
			}
			return res;
		}

		public String getVisibleType(Context context) {
			return context.getString(mTagResource);
		}
	}

	private final Calendar mDate;
	private final boolean mIsEveryYear;
	private DateType mDateType;
	private String mSummary;

	public HolidayWorkingDay(Calendar date, boolean isEveryYear, DateType dateType, String summary) {
		// The Calendar is kept as given, not copied. Changing it later changes this exception, but
		// not its key in a map that already holds it.
		this.mDate = date;
		this.mIsEveryYear = isEveryYear;
		setSummary(summary);
		setDateType(dateType);
	}

	private void setDateType(DateType dateType) {
		this.mDateType = dateType;
	}

	public void setSummary(String summary) {
		this.mSummary = summary;
	}

	public Calendar getDate() {
		return this.mDate;
	}

	public Long getDateInMillis() {
		return this.mDate.getTimeInMillis();
	}

	public boolean isEveryYear() {
		return mIsEveryYear;
	}

	public DateType getType() {
		return mDateType;
	}

	public String getSummary() {
		return mSummary;
	}

	/**
	 * Orders by instant only. Exceptions at the same millis compare equal whatever their type or
	 * summary.
	 */
	public int compareTo(HolidayWorkingDay another) {
		if (this.getDateInMillis().longValue() < another.getDateInMillis().longValue()) {
			return -1;
		} else if (this.getDateInMillis().longValue() == another.getDateInMillis().longValue()) {
			return 0;
		}
		return 1;
	}
}
