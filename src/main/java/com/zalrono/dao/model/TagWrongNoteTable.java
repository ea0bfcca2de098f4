/*
 * Names the tag_wrongnote table, whose rows link a wrongnotes row (wn_id) to a tags row (tag_id).
 */
package com.zalrono.dao.model;

public class TagWrongNoteTable {
    public static final String TABLE_NAME = "tag_wrongnote";
    public static final String ID = "id";
    public static final String WN_ID = "wn_id";         //From WrongNoteTable
    public static final String TAG_ID = "tag_id";      //From TagTable
    public static final String EXTRA_1 = "extra_1";
    public static final String EXTRA_2 = "extra_2";
}
