package org.welbetia.cc.support;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.welbetia.cc.config.ProfileType;
import org.welbetia.cc.model.ColorAdjustment;
import org.welbetia.cc.model.ScheduleItem;
import org.welbetia.cc.model.TimeOfDay;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for scheduling a profile for a set time range.
 */
public class ScheduleDbHelper extends SQLiteOpenHelper {

	/**
	 * Android context
	 */
	private Context context;

	/**
	 * Constructor
	 * @param context
	 */
	public ScheduleDbHelper(Context context) {
		// Schema version 2; opening a file built at version 1 runs onUpgrade, which calls migrate.
		super(context, "CCSchedules.db", null, 2);
		this.context = context;
	}

	/**
	 * Converts a Cursor into a ScheduleItem or null.
	 * @param cursor
	 * @return ScheduleItem or null
	 */
	private ScheduleItem cursorToSchedule(Cursor cursor) {
		// Returns null for a null or empty cursor; otherwise reads the row the cursor currently
		// points at, so the caller must position it first.
		ScheduleItem schedule = null;
		if(null != cursor && 0 != cursor.getCount()) {
			schedule = new ScheduleItem();
			schedule.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			schedule.setId(cursor.getInt(cursor.getColumnIndex("id")));
			schedule.setStartTime(new TimeOfDay(Integer.valueOf(cursor.getInt(cursor.getColumnIndex("time_start")))));
			schedule.setEndTime(new TimeOfDay(Integer.valueOf(cursor.getInt(cursor.getColumnIndex("time_end")))));
			ColorAdjustment adjustment = new ColorAdjustment();
			adjustment.setRed(cursor.getInt(cursor.getColumnIndex("value_red")));
			adjustment.setGreen(cursor.getInt(cursor.getColumnIndex("value_blue")));
			adjustment.setBlue(cursor.getInt(cursor.getColumnIndex("value_green")));
			adjustment.setBrightness(cursor.getInt(cursor.getColumnIndex("value_brightness")));
			adjustment.setContrast(cursor.getInt(cursor.getColumnIndex("value_contrast")));
			schedule.setColorAdjustment(adjustment);
			// Every row read here is tagged as a scheduled item, whatever system_extras holds.
			schedule.setMode(ProfileType.SCHEDULED_ITEM);
		}
		return schedule;
	}

	/**
	 * Migrates profiles from one version to another.
	 * @param db
	 * @param oldVersion
	 */
	private void migrate(SQLiteDatabase db, int oldVersion) {
		// Only an upgrade from version 1 rewrites titles; any other old version leaves the rows
		// unchanged.
		if (oldVersion == 1) {
			String sql = "UPDATE schedules SET title = REPLACE(title, 'Profile', '%s')";
			db.execSQL(sql);
		}
	}

	/**
	 * Creates a new schedule
	 * @param item
	 * @return non-zero ID
	 */
	public int insertSchedule(ScheduleItem item) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("title", item.getTitle());
		values.put("time_start", item.getStartTime().getHhmm());
		values.put("time_end", item.getEndTime().getHhmm());

		values.put("value_red", item.getColorAdjustment().getRed());
		values.put("value_blue", item.getColorAdjustment().getGreen());
		values.put("value_green", item.getColorAdjustment().getBlue());

		values.put("value_brightness", item.getColorAdjustment().getBrightness());
		values.put("value_contrast", item.getColorAdjustment().getContrast());

		values.put("system_extras", item.getMode().getCode());

		// The row id from insert, narrowed to int; insert reports failure as -1.
		return (int) db.insert("schedules", null, values);
	}

	/**
	 * Returns the id the next inserted schedule gets: SQLite gives an INTEGER PRIMARY KEY one more
	 * than the largest id stored.
	 * @return id of the next insert
	 */
	public int nextId() {
		Cursor cursor = this.getReadableDatabase().rawQuery("SELECT IFNULL(MAX(id), 0) + 1 FROM schedules", null);
		cursor.moveToFirst();
		int id = cursor.getInt(0);
		cursor.close();
		return id;
	}

	/**
	 * Returns the next available profile title
	 * @return
	 */
	public String nextProfileTitle() {
		// Starts at 0, so with no matching titles the first title gets the number 1.
		int max = 0;
		List<ScheduleItem> items = this.getAllSchedules();
		for (ScheduleItem item: items) {
			String title = item.getTitle().toLowerCase();
			if (title.startsWith("%s")) {
				// Keeps only the digits, e.g. "x 12" gives "12"; a matching title with no digits
				// makes parseInt throw.
				title = title.replaceAll("\\D+", "");
				int value = Integer.parseInt(title);
				if (max > value) {
					continue;
				}
				max = value;
			}
		}
		// One more than the highest number found, e.g. titles numbered 2 and 5 give 6.
		return String.format("%s %s", "%s", ++max);
	}

	/**
	 * Returns a schedule by the given id.
	 * @param id
	 * @return null or a valid schedule
	 */
	public ScheduleItem getScheduleById(int id) {
		// The id is an int, so the concatenated text can only be a number.
		String sql = "SELECT * FROM schedules WHERE id = " + id;
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.rawQuery(sql, null);
		// Reads the single matching row; with no match the count is 0 and null is returned.
		cursor.moveToFirst();

		ScheduleItem schedule = cursorToSchedule(cursor);
		cursor.close();
		return schedule;
	}

	/**
	 * Deletes the given schedules from the database.
	 * @param items
	 */
	public void deleteAll(List<ScheduleItem> items) {
		// One delete call per item, each with its own writable-database lookup.
		for (ScheduleItem item: items) {
			deleteSchedule(item);
		}
	}

	/**
	 * Retrieves a list of all schedules (no filtering)
	 * @return
	 */
	public ArrayList<ScheduleItem> getAllSchedules() {
		ArrayList<ScheduleItem> items = new ArrayList<>();

		SQLiteDatabase db = this.getReadableDatabase();
		// Sorted by mode code first, highest first, then alphabetically by title.
		String sql = "SELECT * FROM schedules ORDER BY system_extras DESC, title ASC";
		Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToFirst();

		// An empty table leaves the cursor after-last at once and returns an empty list.
		while (!cursor.isAfterLast()) {
			items.add(cursorToSchedule(cursor));
			cursor.moveToNext();
		}
		cursor.close();

		return items;
	}

	/**
	 * Returns a list of conflicting profiles for a given item
	 * @param item
	 * @return list of profiles or empty (never NULL)
	 */
	public List<ScheduleItem> getConflicts(final ScheduleItem item) {
		List<ScheduleItem> collection = new ArrayList<>();

		List<ScheduleItem> items = getAllSchedules();
		for (ScheduleItem next: items) {
			boolean conflicts = ScheduleUtils.conflicts(next, item);
			// Skips the item itself so that an edited schedule does not conflict with its own
			// stored row.
			boolean same = (next.getId() == item.getId());
			if (conflicts && !same) {
				collection.add(next);
			}
		}

		return collection;
	}

	/**
	 * Updates a schedule's settings.
	 * @param item - ScheduleItem instance to update
	 * @return boolean
	 */
	public boolean updateSchedule(ScheduleItem item) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		// The title is not written here, so updating never renames a schedule.
		values.put("time_start", item.getStartTime().getHhmm());
		values.put("time_end", item.getEndTime().getHhmm());
		values.put("value_red", item.getColorAdjustment().getRed());
		values.put("value_blue", item.getColorAdjustment().getGreen());
		values.put("value_green", item.getColorAdjustment().getBlue());
		values.put("value_brightness", item.getColorAdjustment().getBrightness());
		values.put("value_contrast", item.getColorAdjustment().getContrast());
		values.put("system_extras", item.getMode().getCode());
		String whereClause = "id = ? ";
		String[] args = {String.valueOf(item.getId())};
		db.update("schedules", values, whereClause, args);

		// Always true, whether or not any row matched the id.
		return true;
	}

	/**
	 * Removes a schedule from the database.
	 * @param item
	 * @return
	 */
	public Integer deleteSchedule(ScheduleItem item) {
		SQLiteDatabase db = this.getWritableDatabase();

		String whereClause = "id = ? ";
		String[] args = {String.valueOf(item.getId())};

		// Number of rows removed; 0 when no row has that id.
		return db.delete("schedules", whereClause, args);
	}

	/**
	 * Creates the schedules table.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE schedules(");
		// INTEGER PRIMARY KEY lets SQLite assign the id when insert leaves it out.
		sql.append("id INTEGER PRIMARY KEY,");
		sql.append("title TEXT,");
		sql.append("time_start INTEGER,");
		sql.append("time_end INTEGER,");
		sql.append("value_red INTEGER,");
		sql.append("value_blue INTEGER,");
		sql.append("value_green INTEGER,");
		sql.append("value_brightness INTEGER,");
		sql.append("value_contrast INTEGER,");
		sql.append("system_extras INTEGER ");
		sql.append(")");
		db.execSQL(sql.toString());
	}

	/**
	 * Data structure upgrade
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		migrate(db, oldVersion);
	}

}
