/*
 * Exercises BasicDao2's insert, batch, update, delete and query forms on msg_group, and reads the
 * results back through three row-mapper shapes: one value per query, a list of rows, and a
 * key-to-value map. Each test inserts its own rows, with the id stored as text and the age stored
 * in the type column. It then checks the table's whole state through queries, so a write that goes
 * wrong shows up as a wrong value. The count of 3 assumes that every test starts on an empty
 * table.
 */
package com.selmelia.andframe.bigapple.db;

import net.quatenex.szxy.android.AppTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.callback.MapRowMapper;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlUtils;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * BasicDao2 against the app's real SQLite database, opened by DBHelper with the app's schema (AppApplication
 * calls DBHelper.init), on its msg_group table.
 */
@RunWith(RobolectricTestRunner.class)
public class BasicDao2Test extends AppTestCase {

    private BasicDao2 dao;

    /**
     * Reads column 0 of the row, so it fits any query whose first column holds an int, whatever
     * that column is named.
     */
    private static final SingleRowMapper<Integer> COUNT = new SingleRowMapper<Integer>() {
        @Override
        public Integer mapRow(Cursor cursor) throws SQLException {
            return cursor.getInt(0);
        }
    };

    /**
     * Looks the column up by name, so any query mapped with it must select a column called name.
     */
    private static final MultiRowMapper<String> NAMES = new MultiRowMapper<String>() {
        @Override
        public String mapRow(Cursor cursor, int rowNum) throws SQLException {
            return cursor.getString(cursor.getColumnIndex("name"));
        }
    };

    /**
     * The key is the id read as text, and the value is the type column read as an int, which these
     * tests use as the age.
     */
    private static final MapRowMapper<String, Integer> ID_TO_AGE = new MapRowMapper<String, Integer>() {
        @Override
        public String mapRowKey(Cursor cursor, int rowNum) throws SQLException {
            return cursor.getString(cursor.getColumnIndex("id"));
        }

        @Override
        public Integer mapRowValue(Cursor cursor, int rowNum) throws SQLException {
            return cursor.getInt(cursor.getColumnIndex("type"));
        }
    };

    @Before
    public void setUp() {
        dao = new BasicDao2();
    }

    /**
     * The age goes into the type column, which the type filter and ID_TO_AGE read back.
     */
    private static ContentValues person(String id, String name, int age) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        values.put("type", age);
        return values;
    }

    @Test
    public void insertedRowsComeBackThroughEachRowMapper() {
        dao.insert("msg_group", null, person("1", "Ann", 30));
        // insertBatch takes a list of rows for one table; after it the table holds ids 1 to 3.
        dao.insertBatch("msg_group", null, Arrays.asList(person("2", "Bob", 40), person("3", "Cid", 50)));

        Integer count = dao.query("select count(*) from msg_group", null, COUNT);
        assertEquals(Integer.valueOf(3), count);
        // No row has id 9, so the single-row query gives null.
        assertNull(dao.query("select type from msg_group where id = ?", new String[] { "9" }, COUNT));

        // Of the ages 30, 40 and 50, only Bob and Cid pass type >= 40, and order by id fixes their
        // order.
        List<String> names = dao.query("select name from msg_group where type >= ? order by id", new String[] { "40" }, NAMES);
        assertEquals(Arrays.asList("Bob", "Cid"), names);

        // This is the table-and-columns form: the in-list built for two values takes the bound ids
        // 1 and 3, and id desc puts Cid before Ann.
        List<String> byTable = dao.query("msg_group", new String[] { "name" }, "id in " + SqlUtils.getInSQL(2),
                new String[] { "1", "3" }, null, null, "id desc", NAMES);
        assertEquals(Arrays.asList("Cid", "Ann"), byTable);

        // The string comparison holds only if the returned map keeps the order of the rows, which
        // here is ordered by id.
        Map<String, Integer> ages = dao.query("select id, type from msg_group order by id", null, ID_TO_AGE);
        assertEquals("{1=30, 2=40, 3=50}", ages.toString());
    }

    @Test
    public void updateAndDeleteFormsChangeTheRows() {
        dao.insertBatch("msg_group", null, Arrays.asList(person("1", "Ann", 30), person("2", "Bob", 40),
                person("3", "Cid", 50), person("4", "Dee", 60)));

        ContentValues rename = new ContentValues();
        rename.put("name", "Anna");
        dao.update("msg_group", rename, "id=?", new String[] { "1" });
        // This is the SQL form with Object arguments, and it raises id 1 from 30 to 31.
        dao.update("update msg_group set type = type + ? where id = ?", new Object[] { 1, "1" });

        // The SQL batch runs once per argument array, so ids 2 and 3 become 41 and 51.
        dao.updateBatch("update msg_group set type = ? where id = ?",
                Arrays.asList(new Object[] { 41, "2" }, new Object[] { 51, "3" }));
        ContentValues older = new ContentValues();
        older.put("type", 61);
        // The values list and the argument list pair up by position; here one pair sets id 4 to
        // 61.
        dao.updateBatch("msg_group", Arrays.asList(older), "id=?", Arrays.<String[]> asList(new String[] { "4" }));

        Map<String, Integer> ages = dao.query("select id, type from msg_group order by id", null, ID_TO_AGE);
        // Every age ends one above its inserted value, so each of the four update forms is seen to
        // reach its row.
        assertEquals("{1=31, 2=41, 3=51, 4=61}", ages.toString());
        assertEquals(Arrays.asList("Anna"), dao.query("select name from msg_group where id = ?", new String[] { "1" }, NAMES));

        dao.delete("msg_group", "id=?", new String[] { "1" });
        // The single delete removes id 1 and the batch removes ids 2 and 3, which leaves only Dee.
        dao.deleteBatch("msg_group", "id=?", Arrays.<String[]> asList(new String[] { "2" }, new String[] { "3" }));
        assertEquals(Arrays.asList("Dee"), dao.query("select name from msg_group", null, NAMES));
    }
}
