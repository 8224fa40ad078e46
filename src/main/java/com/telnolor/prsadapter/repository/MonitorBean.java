/*
 * One row of the monitor table, mapped by ORMLite, with Lombok's @Data supplying accessors, equals
 * and hashCode. The database assigns id on insert, and the boxed fields can be stored as NULL.
 * MonitorDao compares endTime with System.currentTimeMillis(), so endTime is read as epoch
 * milliseconds.
 */
package com.telnolor.prsadapter.repository;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import lombok.Data;

@Data
@DatabaseTable(tableName = "monitor")
public class MonitorBean {

    @DatabaseField(generatedId = true, unique = true, columnName = "id")
    private int id;
    @DatabaseField(columnName = "sn")
    private String sn;
    @DatabaseField(columnName = "startTime")
    private Long startTime;
    @DatabaseField(columnName = "endTime")
    private Long endTime;
    @DatabaseField(columnName = "ecgStatusId")
    private Integer ecgStatusId;
    @DatabaseField(columnName = "currentFileIndex")
    private Integer currentFileIndex;
    @DatabaseField(columnName = "currentFileStartTime")
    private Long currentFileStartTime;

    /**
     * Written out by hand, this lists every column in declaration order.
     */
    @Override
    public String toString() {
        return "MonitorBean(" +
                "id=" + id +
                ", sn=" + sn +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", ecgStatusId=" + ecgStatusId +
                ", currentFileIndex=" + currentFileIndex +
                ", currentFileStartTime=" + currentFileStartTime +
                ')';
    }
}
