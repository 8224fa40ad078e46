/*
 * Holds one ECG beat analysis record and prints it as colon-separated fields: time first, then the
 * integer fields in declared order, then morphData and abnormalList as JSON arrays through Gson,
 * with null values printed as null.
 */
package com.telnolor.prsadapter.resource;

import com.google.gson.Gson;

import java.util.List;

import lombok.Data;

@Data
public class EcgDiseaseResult {

    private Integer qrsIndex;
    private Integer qrsDelay;
    private Integer beatType;
    private Integer rrInterval;
    private Integer heartRate;
    private Integer morphType;
    private Integer morphId;
    private List<Integer> morphData;
    private List<Integer> abnormalList;
    private Long time;

    Gson gson = new Gson();

    @Override
    public String toString(){
        return time + ":" + qrsIndex + ":" + qrsDelay + ":" + beatType + ":" + rrInterval + ":"
                + heartRate + ":" + morphType + ":" + morphId + ":" + gson.toJson(morphData) +
                ":" + gson.toJson(abnormalList);
    }

}
