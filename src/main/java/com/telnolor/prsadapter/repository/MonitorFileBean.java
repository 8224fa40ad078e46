/*
 * Maps one row of the monitorFile table through ORMLite annotations, holding a file's monitor,
 * serial, ECG status link, name, type, index, start and finish times and upload flag; Lombok @Data
 * supplies the accessors, equals and hashCode.
 */
package com.telnolor.prsadapter.repository;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import lombok.Data;

/**
 * 数据持久化配用仪器的文件信息，包括文件是否已上报
 */

@Data
@DatabaseTable(tableName = "monitorFile")
public class MonitorFileBean {

    /**
     * The database assigns this on insert, so an unsaved bean holds 0; the DAO's createOrUpdate,
     * update and queryForId all key on it.
     */
    @DatabaseField(generatedId = true, columnName = "id", unique = true)
    private int id;
    @DatabaseField(columnName = "monitorId")
    private Integer monitorId;
    @DatabaseField(columnName = "sn")
    private String sn;
    @DatabaseField(columnName = "ecgStatusId")
    private Integer ecgStatusId;
    @DatabaseField(columnName = "fileName")
    private String fileName;
    @DatabaseField(columnName = "fileType")
    private String fileType;
    @DatabaseField(columnName = "fileIndex")
    private Integer fileIndex;
    @DatabaseField(columnName = "startTime")
    private Long startTime;
    @DatabaseField(columnName = "finishTime")
    private Long finishTime;
    /**
     * Rows where this is false are what MonitorFileDao.queryToBeUploaded returns; a null value
     * never matches that equality test.
     */
    @DatabaseField(columnName = "isUploaded")
    private Boolean isUploaded;

}
