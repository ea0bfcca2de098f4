/*
 * Names the knowledges table and its columns; its key column is id rather than _id, and the parent
 * column is pid.
 */
package com.zalrono.dao.model;

public class KnowledgeTable {
    public static final String TABLE_NAME = "knowledges";
    public static final String ID = "id";
    public static final String PARENT_ID = "pid";      
    public static final String CONTENT = "content";
    public static final String EXTRA_1 = "extra_1";
    public static final String EXTRA_2 = "extra_2";
}
