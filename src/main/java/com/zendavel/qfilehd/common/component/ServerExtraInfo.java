/*
 * Holds a server's unique id and three integer policies for copy/move, upload and download, read
 * and written through plain getters and setters.
 */
package com.zendavel.qfilehd.common.component;

public class ServerExtraInfo {
    private String serverUniqueId = "";
    /**
     * The defaults 999, 1 and 0 hold until a setter replaces them; nothing here interprets the
     * values.
     */
    private int copymovePolicy = 999;
    private int uploadPolicy = 1;
    private int downloadPolicy = 0;
	
	public String getServerUniqueId(){
		return serverUniqueId;
	}
	public void setServerUniqueId(String serverUniqueId){
		this.serverUniqueId = serverUniqueId;
	}
	public int getCopymovePolicy() {
		return copymovePolicy;
	}
	public void setCopymovePolicy(int copyMovePolicy) {
		this.copymovePolicy = copyMovePolicy;
	}

	public int getUploadPolicy() {
		return uploadPolicy;
	}
	public void setUploadPolicy(int uploadPolicy) {
		this.uploadPolicy = uploadPolicy;
	}

	public int getDownloadPolicy() {
		return downloadPolicy;
	}
	public void setDownloadPolicy(int downLoadPolicy) {
		this.downloadPolicy = downLoadPolicy;
	}
}
