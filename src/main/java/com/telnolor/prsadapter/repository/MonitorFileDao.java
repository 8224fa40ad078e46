/*
 * Wraps an ORMLite Dao for MonitorFileBean, taken from the shared DatabaseHelper, with insert,
 * delete, update and query helpers over the monitorFile table. Every method catches its exception
 * and either prints it or drops it silently, so callers never see a failure. Query methods return
 * null when the query throws, which callers must tell apart from an empty list. If the
 * constructor's lookup throws, the dao field stays null.
 */
package com.telnolor.prsadapter.repository;

import android.content.Context;

import com.telnolor.prsadapter.util.DatabaseHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class MonitorFileDao {

    /**
     * Set only in the constructor; every method below goes through it.
     */
    private Dao<MonitorFileBean, Integer> dao;

    public MonitorFileDao(Context context){
        try {
            dao = DatabaseHelper.getInstance(context).getDao(MonitorFileBean.class);
        }catch (SQLException sqle){
            sqle.printStackTrace();
        }
    }

    // 添加（插入或更新）
    public void create(MonitorFileBean monitorFileBean){
        try {
            // createOrUpdate looks at the id: a new bean is inserted and receives a generated id,
            // while an id already in the table has its row updated.
            dao.createOrUpdate(monitorFileBean);
        }catch (SQLException sqle){
            sqle.printStackTrace();
        }
    }

    public void createList(List<MonitorFileBean> monitorFileBean){
        try {
            // Inserts each bean of the list as a new row; unlike create above, it never updates an
            // existing row.
            dao.create(monitorFileBean);
        }catch (SQLException sqle){
            sqle.printStackTrace();
        }
    }

    public void insert(MonitorFileBean monitorFileBean){
        try {
            // Inserts only when no row has this id, and otherwise leaves the table unchanged.
            dao.createIfNotExists(monitorFileBean);
        }catch (SQLException e){
            e.printStackTrace();
        }
    }

    // 删除
    public void delete(int id){  // 根据id
        try {
            // A failed delete is swallowed here without even a printed trace.
            dao.deleteById(id);
        }catch (SQLException sqle){
        }
    }

    public void delete(MonitorFileBean monitorFileBean){  // 根据实体
        try {
            dao.delete(monitorFileBean);
        }catch (SQLException sqle){
            sqle.printStackTrace();
        }
    }

    public void deleteList(List<MonitorFileBean> monitorFileBean){ // 根据数组list
        try {
            dao.delete(monitorFileBean);
        }catch (SQLException sqle){
            sqle.printStackTrace();
        }
    }

    public void deleteAll(){
        try{
            List<MonitorFileBean> monitorFileBeans = dao.queryForAll();
            // Reads every row and then deletes by that list; any Exception from either step is
            // swallowed.
            dao.delete(monitorFileBeans);
        }catch (Exception e){
        }

    }

    // 更改
    public void update(MonitorFileBean monitorFileBean){
        try {
            // Writes every column to the row with the bean's id; if no stored row has that id,
            // nothing changes.
            dao.update(monitorFileBean);
        }catch (SQLException sqle){
            sqle.printStackTrace();
        }
    }

    // 查询
    public List<MonitorFileBean> queryAll(){
        List<MonitorFileBean> monitorFileBeanList = null;
        try{
            monitorFileBeanList = dao.queryForAll();
        }catch (SQLException sqle){
            sqle.printStackTrace();
        }
        return monitorFileBeanList;
    }

    public MonitorFileBean queryById(int id){
        MonitorFileBean monitorFileBean = null;
        try{
            // queryForId yields null when no row has this id, so a null result means either absent
            // or failed.
            monitorFileBean = dao.queryForId(id);
        }catch (SQLException sqle){
            sqle.printStackTrace();
        }
        return monitorFileBean;
    }

    public List<MonitorFileBean> queryToBeUploaded(){
        List<MonitorFileBean> monitorFileBeanList = null;

        try{
            // Matches only rows whose isUploaded is false; rows where it is null are left out.
            monitorFileBeanList = dao.queryForEq("isUploaded", false);
        }catch (SQLException sqle){
            sqle.printStackTrace();
        }

        return monitorFileBeanList;
    }

    public List<MonitorFileBean> queryToBeUploaded(Integer monitorId){
        List<MonitorFileBean> monitorFileBeanList = null;
        try{

            QueryBuilder<MonitorFileBean, Integer> queryBuilder = dao.queryBuilder();

            Where<MonitorFileBean, Integer> where = queryBuilder.where();
            where.eq("isUploaded", false).and().eq("monitorId", monitorId);

            monitorFileBeanList = queryBuilder.query();

        }catch (SQLException sqle){
            sqle.printStackTrace();
        }
        return monitorFileBeanList;
    }

    /**
     * Builds a WHERE content = ? query sorted on title; any SQLException leaves the result null.
     */
    public List<MonitorFileBean> queryByContent(String content){
        List<MonitorFileBean> monitorFileBeans = null;
        try {
            QueryBuilder<MonitorFileBean, Integer> queryBuilder = dao.queryBuilder();

            Where<MonitorFileBean, Integer> where = queryBuilder.where();

            where.eq("content", content);

            // Passing false makes the sort descending.
            queryBuilder.orderBy("title", false);  // 排序

            monitorFileBeans = queryBuilder.query();

        }catch (SQLException sqle){
            sqle.printStackTrace();
        }
        return monitorFileBeans;
    }
}
