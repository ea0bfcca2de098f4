/*
 * Callback contract that receives a picture's path string once one is added.
 */
package com.zalrono.listener;

public interface AddPictureListener {
	public void addPicture(String pPicturePath);
}
