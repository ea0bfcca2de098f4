/*
 * Names the wrongnotes table and its columns, including the local _id key and the separate
 * server_id, and defines the int codes for the status column.
 */
package com.zalrono.dao.model;

public class WrongNoteTable {
    public static final String TABLE_NAME = "wrongnotes";
    public static final String ID = "_id";                 //ID
    public static final String SERVER_ID = "server_id";  //ID of server
    public static final String CREATION_TIME = "creation_time";
    public static final String FLAG_UPLOAD = "uploading";
    public static final String FLAG_UPDATE = "updating";
    public static final String EXTRA_1 = "extra_1";
    public static final String EXTRA_2 = "extra_2";
    public static final String STATUS = "status";
    
    //status
    public static final int STATUS_CACHE = 0;
    public static final int STATUS_LOCAL_STORE = 1;
    public static final int STATUS_UPLOAD = 2;
}
