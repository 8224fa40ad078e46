/*
 * Checks the two repository DAOs against Robolectric's app context. The tests store beans through
 * each DAO's several create and insert calls, query them, change or delete some, and end with
 * deleteAll. Ids read from the stored beans are compared with ids from query results.
 */
package com.telnolor.prsadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.telnolor.prsadapter.repository.MonitorBean;
import com.telnolor.prsadapter.repository.MonitorDao;
import com.telnolor.prsadapter.repository.MonitorFileBean;
import com.telnolor.prsadapter.repository.MonitorFileDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RepositoryTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a session that lasted one minute up to endTime, e.g. endTime 600000 gives startTime
     * 540000.
     */
    private static MonitorBean monitor(String sn, long endTime) {
        MonitorBean bean = new MonitorBean();
        bean.setSn(sn);
        bean.setStartTime(endTime - 60000);
        bean.setEndTime(endTime);
        return bean;
    }

    @Test
    public void monitorRecordsAreStoredAndQueried() {
        MonitorDao dao = new MonitorDao(context);
        long now = System.currentTimeMillis();
        // Two "1234" sessions ending one minute from now and so unfinished, one "1234" session
        // that ended ten minutes ago, and one "5678" session that ended an hour ago.
        MonitorBean older = monitor("1234", now + 60000);
        MonitorBean newer = monitor("1234", now + 60000);
        MonitorBean ended = monitor("1234", now - 10 * 60000);
        MonitorBean longAgo = monitor("5678", now - 60 * 60000);
        dao.createList(Arrays.asList(older, newer, ended));
        dao.insert(longAgo);

        // Of the two unfinished sessions with equal end times, the one stored second is expected;
        // "5678" has only an ended session, so it yields null.
        assertEquals(newer.getId(), dao.getNotFinishedBySn("1234").getId());
        assertNull(dao.getNotFinishedBySn("5678"));
        assertEquals(3, dao.queryShouldBeUploaded().size());

        // Moving newer's end before now leaves older as the only unfinished "1234" session.
        newer.setEndTime(now - 1);
        dao.update(newer);
        assertEquals(older.getId(), dao.getNotFinishedBySn("1234").getId());
        // Deletes once by id and once by bean, covering both calls.
        dao.delete(older.getId());
        dao.delete(ended);
        assertNull(dao.getNotFinishedBySn("1234"));
        // The two that remain come back in the order they were stored.
        assertEquals(Arrays.asList(newer.getId(), longAgo.getId()),
                Arrays.asList(dao.queryAll().get(0).getId(), dao.queryAll().get(1).getId()));
        assertEquals(newer.getEndTime(), dao.queryById(newer.getId()).getEndTime());
        dao.deleteAll();
        assertEquals(0, dao.queryAll().size());
    }

    /**
     * Names the file after its monitor, e.g. monitorId 1 gives "ecg_1"; uploaded may be null.
     */
    private static MonitorFileBean file(int monitorId, Boolean uploaded) {
        MonitorFileBean bean = new MonitorFileBean();
        bean.setMonitorId(monitorId);
        bean.setFileName("ecg_" + monitorId);
        bean.setIsUploaded(uploaded);
        return bean;
    }

    @Test
    public void monitorFilesStillToUploadAreFound() {
        MonitorFileDao dao = new MonitorFileDao(context);
        MonitorFileBean pending = file(1, false);
        MonitorFileBean uploaded = file(1, true);
        MonitorFileBean otherPending = file(2, false);
        dao.createList(Arrays.asList(pending, uploaded));
        dao.create(otherPending);
        dao.insert(file(3, null));

        // Only the two files flagged false count: neither the uploaded one nor the one with a null
        // flag.
        assertEquals(2, dao.queryToBeUploaded().size());
        assertEquals(pending.getId(), dao.queryToBeUploaded(1).get(0).getId());
        assertEquals(1, dao.queryToBeUploaded(1).size());

        pending.setIsUploaded(true);
        dao.update(pending);
        assertEquals(0, dao.queryToBeUploaded(1).size());
        dao.delete(otherPending);
        dao.delete(uploaded.getId());
        assertEquals(0, dao.queryToBeUploaded().size());
        assertEquals("ecg_1", dao.queryById(pending.getId()).getFileName());
        // Pending and the null-flag file remain.
        assertEquals(2, dao.queryAll().size());
        dao.deleteAll();
        assertEquals(0, dao.queryAll().size());
    }
}
