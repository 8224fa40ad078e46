package com.telnolor.prsadapter.resource;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * A monitoring duration offered to the user: its label and its length in milliseconds.
 */
@Data
@AllArgsConstructor
public class MeasuringTime {

    private String text;
    private int duration;
}
