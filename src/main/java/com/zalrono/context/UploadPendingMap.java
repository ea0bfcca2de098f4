/*
 * Pairs a map of text fields with a map of files as one element of GlobalApplication's
 * upload-pending Vector. The references are final, but the constructor stores the caller's maps as
 * given and the getters return them directly, so changes made through either side are shared.
 */
package com.zalrono.context;

import java.io.File;
import java.util.HashMap;

public class UploadPendingMap {

	private final HashMap<String, String> stringMap;
	private final HashMap<String, File> fileMap;
	
	public UploadPendingMap(HashMap<String, String> stringMap,HashMap<String, File> fileMap){
		this.stringMap=stringMap;
		this.fileMap=fileMap;
	}
	
	/** 
	 * @return 返回 stringMap 
	 */
	public HashMap<String, String> getStringMap() {
		return stringMap;
	}
	
	/** 
	 * @return 返回 fileMap 
	 */
	public HashMap<String, File> getFileMap() {
		return fileMap;
	}

	
}
