/*
 * Holds one album's bucket id, name, path, original index and thumbnail path, plus a selection
 * flag, as a mutable value object whose getters and setters read and write the fields directly.
 */
package com.zendavel.qfilehd.common.component;

public class AlbumDisplayInfo {
	private String albumBucketId = "";
	private String albumName = "";
	private String albumPath = "";
	private String thumbnailPath = "";
	private int albumOrgIdx = 0;
	private boolean isSelect = false;

	/**
	 * Sets every field except the selection flag, which stays false until setSelect is called; a
	 * null argument replaces the empty-string default for that field.
	 */
	public AlbumDisplayInfo(String media_bucket_id, String name, String path, int OrgIdx, String thumbs_path) {
		this.albumBucketId = media_bucket_id;
		this.albumName = name;
		this.albumPath = path;
		this.albumOrgIdx = OrgIdx;
		this.thumbnailPath = thumbs_path;
	}
	public String getAlbumName(){
		return albumName;
	}
	public void setAlbumName(String albumName){
		this.albumName = albumName;
	}
	public String getAlbumPath(){
		return albumPath;
	}
	public void setAlbumPath(String albumPath){
		this.albumPath = albumPath;
	}
	public int getAlbumOrgIdx(){
		return albumOrgIdx;
	}
	public void setAlbumOrgIdx(int albumOrgIdx){
		this.albumOrgIdx = albumOrgIdx;
	}
	public boolean isSelect(){
		return isSelect;
	}
	public void setSelect(boolean isSelect){
		this.isSelect = isSelect;
	}
	public String getThumbnailPath(){
		return thumbnailPath;
	}
	public void setThumbnailPath(String thumbnailPath){
		this.thumbnailPath = thumbnailPath;
	}
	public String getAlbumBucketId() {
		return albumBucketId;
	}
	public void setAlbumBucketId(String albumBucketId) {
		this.albumBucketId = albumBucketId;
	}
}
