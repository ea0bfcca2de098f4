/*
 * Names the tags table; each tag row carries its own content and a wn_id that points at a
 * wrongnotes row.
 */
package com.zalrono.dao.model;

public class TagTable {
    public static final String TABLE_NAME = "tags";
    public static final String ID = "id";        //ID
    public static final String WN_ID = "wn_id";    //From WrongNoteTable
    public static final String CONTENT = "content";
    public static final String EXTRA_1 = "extra_1";
    public static final String EXTRA_2 = "extra_2";
}
