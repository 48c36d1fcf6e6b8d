/*
 * Maps plain Java objects to SQLite rows by reflection. fields() picks the columns, and table()
 * names the table and creates it once per name. values() turns an object into ContentValues for
 * insert and update, and read() builds an object back from a cursor row. shareInstance returns
 * null until init has run, and every call goes through the one SQLiteDatabase that init opens.
 * mTables is the only shared state besides the database, and it is guarded by its own lock so that
 * table creation and dropDb do not interleave.
 */
package com.zalrorio.capp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrorio.capp.database.annotate.Id;
import com.zalrorio.capp.database.annotate.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 简单的SQLite对象映射. Each non-static field of type String, int, long, boolean or Date is a
 * column named after it (String TEXT, the others INTEGER, a Date as its millis), the @Id field
 * the primary key. The table is named by @Table, or else by the class's simple name, and is made
 * on first use. Safe to call from several threads.
 */
public class CDB {

	/**
	 * Set by init. Each init replaces it with a new instance over a newly opened database.
	 */
	private static CDB sInstance;

	private final SQLiteDatabase mDb;
	/** Tables made since the start or the last dropDb. */
	private final Set<String> mTables = new HashSet<String>();

	private CDB(DaoConfig config) {
		// The database lives in the app's private storage under the configured name, and
		// openOrCreateDatabase creates the file on first use.
		mDb = config.getContext().openOrCreateDatabase(config.getDbName(), Context.MODE_PRIVATE,
				null);
	}

	public static synchronized void init(DaoConfig config) {
		sInstance = new CDB(config);
	}

	public static CDB shareInstance() {
		return sInstance;
	}

	/** Inserts a row; a second row with the same id throws SQLiteConstraintException. */
	public void save(Object entity) {
		// table() runs first, so the table exists before the insert.
		mDb.insertOrThrow(table(entity.getClass()), null, values(entity));
	}

	/** Inserts the rows one by one, so those before a duplicate id stay saved. */
	public void save(List<?> entities) {
		for (Object entity : entities) {
			save(entity);
		}
	}

	public void update(Object entity) {
		Field id = idField(entity.getClass());
		// Every mapped column is rewritten, the id included, and the row is matched by the id's
		// text form. For an int id 7 the argument is "7", which SQLite compares as 7 against the
		// INTEGER column. A missing row stays missing: zero rows change and nothing is inserted.
		mDb.update(table(entity.getClass()), values(entity), quote(id.getName()) + "=?",
				new String[] { String.valueOf(get(id, entity)) });
	}

	public void delete(Object entity) {
		Field id = idField(entity.getClass());
		// Matches the row the same way as update; deleting an absent id changes nothing.
		mDb.delete(table(entity.getClass()), quote(id.getName()) + "=?",
				new String[] { String.valueOf(get(id, entity)) });
	}

	/** where: a raw WHERE clause without the keyword; null deletes every row. */
	public void deleteByWhere(Class<?> cls, String where) {
		mDb.delete(table(cls), where, null);
	}

	/** null when absent */
	public <T> T findById(Object id, Class<T> cls) {
		// The id is bound as text, as in update, so findById(7, cls) and findById("7", cls) find
		// the same row.
		Cursor cursor = mDb.query(table(cls), null, quote(idField(cls).getName()) + "=?",
				new String[] { String.valueOf(id) }, null, null, null);
		try {
			// Only the first row is read, and the PRIMARY KEY makes it the only one. The finally
			// closes the cursor even when read throws.
			return cursor.moveToFirst() ? read(cursor, cls) : null;
		} finally {
			cursor.close();
		}
	}

	/** orderBy: a column name, or null for no order. */
	public <T> ArrayList<T> findAll(Class<T> cls, String orderBy, boolean isAsc) {
		ArrayList<T> list = new ArrayList<T>();
		// orderBy is inserted as given, so it may be any ORDER BY expression; for "time" with
		// isAsc false the clause is "time DESC".
		Cursor cursor = mDb.query(table(cls), null, null, null, null, null,
				orderBy == null ? null : orderBy + (isAsc ? " ASC" : " DESC"));
		try {
			while (cursor.moveToNext()) {
				list.add(read(cursor, cls));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/** Drops every table; each is made again on its next use. */
	public void dropDb() {
		// Holding the mTables lock keeps table() from recording or creating a table while the drop
		// runs.
		synchronized (mTables) {
			List<String> names = new ArrayList<String>();
			// Lists user tables only, leaving SQLite's internal tables and the android_metadata
			// table that Android keeps for the locale.
			Cursor cursor = mDb.rawQuery("SELECT name FROM sqlite_master WHERE type='table'"
					+ " AND name NOT LIKE 'sqlite_%' AND name<>'android_metadata'", null);
			try {
				while (cursor.moveToNext()) {
					names.add(cursor.getString(0));
				}
			} finally {
				cursor.close();
			}
			for (String name : names) {
				mDb.execSQL("DROP TABLE IF EXISTS " + quote(name));
			}
			// Clearing the cache makes the next table() call send CREATE TABLE again.
			mTables.clear();
		}
	}

	/** The table's quoted name, making the table when it is not made yet. */
	private String table(Class<?> cls) {
		Table table = cls.getAnnotation(Table.class);
		// The quoted name is both the cache key and the SQL name; for a class Note without @Table
		// it is Note in double quotes.
		String name = quote(table != null ? table.value() : cls.getSimpleName());
		synchronized (mTables) {
			// The cache only spares repeated CREATE statements. IF NOT EXISTS leaves a table from
			// an earlier run untouched, with its rows and its old columns.
			if (!mTables.contains(name)) {
				StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
				for (Field field : fields(cls)) {
					// Each column is TEXT for String and INTEGER for int, long, boolean and Date,
					// plus PRIMARY KEY on the @Id field. For a long @Id field id and a String
					// title the statement ends with ("id" INTEGER PRIMARY KEY, "title" TEXT).
					sql.append(quote(field.getName()))
							.append(field.getType() == String.class ? " TEXT" : " INTEGER")
							.append(field.isAnnotationPresent(Id.class) ? " PRIMARY KEY, " : ", ");
				}
				// Cuts the trailing comma and space left after the last column.
				sql.setLength(sql.length() - 2);
				mDb.execSQL(sql.append(")").toString());
				mTables.add(name);
			}
		}
		return name;
	}

	/** The mapped fields: not static, of a supported type. */
	private static List<Field> fields(Class<?> cls) {
		List<Field> fields = new ArrayList<Field>();
		// getDeclaredFields covers only the class's own fields, so superclass fields are not
		// mapped; the column order follows reflection's order, which is unspecified.
		for (Field field : cls.getDeclaredFields()) {
			Class<?> type = field.getType();
			if (!Modifier.isStatic(field.getModifiers())
					&& (type == String.class || type == int.class || type == long.class
							|| type == boolean.class || type == Date.class)) {
				// Lets values() and read() reach private fields.
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private static Field idField(Class<?> cls) {
		for (Field field : fields(cls)) {
			if (field.isAnnotationPresent(Id.class)) {
				return field;
			}
		}
		throw new IllegalArgumentException(cls.getName() + " has no @Id field");
	}

	/**
	 * A null String or Date field is stored as SQL NULL, and a Date is stored as its millis, e.g.
	 * one second after the epoch as 1000.
	 */
	private static ContentValues values(Object entity) {
		ContentValues values = new ContentValues();
		for (Field field : fields(entity.getClass())) {
			Object value = get(field, entity);
			String column = quote(field.getName());
			if (value == null) {
				values.putNull(column);
			} else if (value instanceof String) {
				values.put(column, (String) value);
			} else if (value instanceof Integer) {
				values.put(column, (Integer) value);
			} else if (value instanceof Long) {
				values.put(column, (Long) value);
			} else if (value instanceof Boolean) {
				// Stored as 1 or 0, which read() turns back by testing for non-zero.
				values.put(column, (Boolean) value ? 1 : 0);
			} else {
				// Only Date can reach here, since fields() admits no other type.
				values.put(column, ((Date) value).getTime());
			}
		}
		return values;
	}

	private static <T> T read(Cursor cursor, Class<T> cls) {
		try {
			// The entity class needs a no-argument constructor of any visibility; without one, the
			// lookup fails and surfaces as IllegalStateException.
			Constructor<T> constructor = cls.getDeclaredConstructor();
			constructor.setAccessible(true);
			T entity = constructor.newInstance();
			for (Field field : fields(cls)) {
				// Columns are looked up by the plain field name, as SQLite reports them without
				// quotes. A missing column or a NULL leaves the field as the constructor set it.
				int index = cursor.getColumnIndex(field.getName());
				if (index < 0 || cursor.isNull(index)) {
					continue;
				}
				Class<?> type = field.getType();
				if (type == String.class) {
					field.set(entity, cursor.getString(index));
				} else if (type == int.class) {
					field.setInt(entity, cursor.getInt(index));
				} else if (type == long.class) {
					field.setLong(entity, cursor.getLong(index));
				} else if (type == boolean.class) {
					field.setBoolean(entity, cursor.getInt(index) != 0);
				} else {
					// Rebuilds the Date from its stored millis.
					field.set(entity, new Date(cursor.getLong(index)));
				}
			}
			return entity;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object get(Field field, Object entity) {
		try {
			return field.get(entity);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Quotes a table or column name, so that names such as "like" can be used; SQLiteDatabase puts
	 * the table and the ContentValues keys into its SQL as they are.
	 */
	private static String quote(String name) {
		return "\"" + name + "\"";
	}
}
