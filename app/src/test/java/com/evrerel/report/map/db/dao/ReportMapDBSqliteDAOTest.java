/*
 * Writes one TSurfing row through ReportMapCRUD's DAO, reads it back by primary key into a new
 * object, and checks that two string columns come back unchanged.
 */
package com.evrerel.report.map.db.dao;

import net.quatenex.szxy.android.AppTestCase;
import static org.junit.Assert.assertEquals;

import com.evrerel.report.map.db.bean.TSurfing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * ReportMapDBSqliteDAO on report_map_db as ReportMapCRUD opens it, with the app's t_surfing table.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportMapDBSqliteDAOTest extends AppTestCase {

    @Test
    public void surfingRadioReadingAndAverageSpeedSurviveAWriteAndARead() {
        ReportMapCRUD crud = new ReportMapCRUD(RuntimeEnvironment.getApplication(), null);
        TSurfing surfing = new TSurfing();
        surfing.setId("1");
        surfing.setLteRsrp("-95");
        surfing.setSpeedAvg("512.5");
        crud.dao.insert(surfing, true);
        TSurfing loaded = new TSurfing();
        loaded.setId("1");
        // Fills the passed object in place, matching on the id set just above.
        crud.dao.loadByPrimaryKey(loaded);
        // The CRUD is closed before the asserts, so the loaded values are already held in the
        // object.
        crud.close();
        assertEquals("-95", loaded.getLteRsrp());
        assertEquals("512.5", loaded.getSpeedAvg());
    }
}
