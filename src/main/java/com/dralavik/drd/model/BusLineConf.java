/*
 * Holds bus line title and text, mapped from named Firestore document fields.
 */
package com.dralavik.drd.model;

import com.google.firebase.firestore.PropertyName;

public class BusLineConf {

    @PropertyName("dralavik_lines_text")
    public String linesText;

    @PropertyName("dralavik_lines_title")
    public String linesTitle;

}
