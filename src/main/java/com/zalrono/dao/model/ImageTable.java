/*
 * Names the images table and its columns as string constants, adds two flag strings kept apart
 * from the columns, and defines the int type codes for an image row.
 */
package com.zalrono.dao.model;

public class ImageTable {
    public static final String TABLE_NAME = "images";
    public static final String ID = "_id";
    public static final String WN_ID = "wn_id";
    public static final String TYPE = "type";            
    public static final String NUMBERS = "numbers";
    public static final String PATH = "path";            
    public static final String EXTRA_1 = "extra_1";
    public static final String EXTRA_2 = "extra_2";
    
    //flag
    public static final String FLAG_ADD = "add";		
	public static final String FLAG_DELETE = "delete";

    //type
    public static final int IMG_QUESTION = 1;
    public static final int IMG_MY_ANSWER = 2;
    public static final int IMG_RIGHT_ANSWER = 3;
}
