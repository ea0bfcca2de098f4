/*
 * Holds the table name and column names of the experiences table as string constants; each row
 * refers to a wrong note through wn_id.
 */
package com.zalrono.dao.model;

public class ExperienceTable {
    public static final String TABLE_NAME = "experiences";
    public static final String ID = "_id";
    public static final String WN_ID = "wn_id";
    public static final String TEXT = "text";
    public static final String AUDIO_PATH = "audio_path";
    public static final String EXTRA_1 = "extra_1";
    public static final String EXTRA_2 = "extra_2";

    //flag
    public static final String FLAG_UPDATE = "update";
}
