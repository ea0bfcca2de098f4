/*
 * Names the recall_plan table, whose rows tie a time value to a wrongnotes row through wn_id; its
 * key column is _id.
 */
package com.zalrono.dao.model;

public class RecallPlanTable {
    public static final String TABLE_NAME = "recall_plan";
    public static final String ID = "_id";            //ID
    public static final String WN_ID = "wn_id";         //From WrongNoteTable
    public static final String TIME = "time";
    public static final String EXTRA_1 = "extra_1";
    public static final String EXTRA_2 = "extra_2";
}
