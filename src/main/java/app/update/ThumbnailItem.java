/*
 * Plain holder for an item's name, path, info text and optional bitmap thumbnail, which stays null
 * until setThumbnail is called; it has no logic of its own.
 */
package app.update;

import android.graphics.Bitmap;

public class ThumbnailItem {
	private  String name;
	private  String path;
	private  String info;
	private  Bitmap thumbnail = null;
	
	public String getName() {
		return name;
	}

	public void setThumbnail(Bitmap thumbnail) {
		this.thumbnail = thumbnail;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
	
	public Bitmap getThumbnail() {		
		return thumbnail;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	
	public String getInfo() {
		return info;
	}
	

}
