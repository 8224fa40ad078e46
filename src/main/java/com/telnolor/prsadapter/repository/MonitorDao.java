/*
 * Wraps an ORMLite Dao for the monitor table, taken from the shared DatabaseHelper when the object
 * is built. Every method catches the database exception and either prints or ignores it, so the
 * query methods return null on failure instead of throwing. Two queries select rows by endTime
 * against the current clock: the running record for a device, and records that ended within the
 * last half hour.
 */
package com.telnolor.prsadapter.repository;

import android.content.Context;

import com.telnolor.prsadapter.util.DatabaseHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

/**
 * monitor数据库表操作类
 */
public class MonitorDao {
    private Dao<MonitorBean, Integer> dao;

    public MonitorDao(Context context) {
        try {
            // If getDao throws, the stack trace is printed and dao stays null for every later
            // call.
            dao = DatabaseHelper.getInstance(context).getDao(MonitorBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 存数据
     */
    public void create(MonitorBean monitorBean) {
        try {
            // createOrUpdate updates the row whose id matches and inserts otherwise, so passing a
            // bean that already exists overwrites its row.
            dao.createOrUpdate(monitorBean);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 存数据List
     */
    public void createList(List<MonitorBean> entities) {
        try {
            dao.create(entities);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 插入数据
     */
    public void insert(MonitorBean monitorBean) {
        try {
            // createIfNotExists skips the insert when a row with the same id is already present.
            dao.createIfNotExists(monitorBean);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除数据
     */
    public void delete(int id) {
        try {
            dao.deleteById(id);
        } catch (SQLException e) {
        }
    }

    /**
     * 删除数据
     */
    public void delete(MonitorBean monitorBean) {
        try {
            dao.delete(monitorBean);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除序列数据
     */
    public void deleteList(List<MonitorBean> entities) {
        try {
            dao.delete(entities);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除所有数据
     */
    public void deleteAll() {
        try {
            // Loads every row first and then deletes them as one list, and any exception is
            // dropped without a trace.
            dao.delete(dao.queryForAll());
        } catch (Exception e) {
        }
    }

    /**
     * 更新数据
     */
    public void update(MonitorBean monitorBean) {
        try {
            dao.update(monitorBean);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询全部数据
     */
    public List<MonitorBean> queryAll() {
        List<MonitorBean> entities = null;
        try {
            entities = dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return entities;
    }

    /**
     * 根据id查询数据
     */
    public MonitorBean queryById(int id) {
        MonitorBean entity = null;
        try {
            entity = dao.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * 根据sn查询正在监测的记录
     */
    public MonitorBean getNotFinishedBySn(String sn) {
        try {
            QueryBuilder<MonitorBean, Integer> queryBuilder = dao.queryBuilder();
            // A record counts as running while its endTime is later than now. Sorting by id
            // descending makes queryForFirst return the most recently created match, or null when
            // none matches.
            queryBuilder.where().eq("sn", sn).and().gt("endTime", System.currentTimeMillis());
            queryBuilder.orderBy("id", false);
            return queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 获取监测结束后半小时内的数据记录
     */
    public List<MonitorBean> queryShouldBeUploaded() {
        try {
            QueryBuilder<MonitorBean, Integer> queryBuilder = dao.queryBuilder();
            //半小时 = 1800000ms
            queryBuilder.where().gt("endTime", System.currentTimeMillis() - 1800000L);
            return queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
