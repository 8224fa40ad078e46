/*
 * Stores a smoothed int array with its time, printed as the time, a colon, then the array as JSON.
 */
package com.telnolor.prsadapter.resource;

import com.google.gson.Gson;

import lombok.Data;

@Data
public class SmoothedData {

    private int [] smoothedData;
    private Long time;

    Gson gson = new Gson();

    @Override
    public String toString(){
        return time + ":" + gson.toJson(smoothedData);
    }
}
