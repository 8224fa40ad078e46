/*
 * Pairs a heart rate with its time and prints them as time:heartRate.
 */
package com.telnolor.prsadapter.resource;

import lombok.Data;

@Data
public class HeartRateData {

    private Integer heartRate;
    private Long time;

    @Override
    public String toString(){
        return time + ":" + heartRate;
    }
}
