/*
 * Settings record for one resume entry: server identity, source choice, target path and upload
 * options. Each setter silently ignores a null string or an out-of-range int, so the field keeps
 * its default or its last accepted value. No setter reports that it rejected a value, and callers
 * that need to know must compare with the getter afterwards.
 */
package com.zendavel.qfilehd.qsync.resume;

public class AutoUploadResumeData {

	/**
	 * These three ids bound the valid data type range 1..3, which setDataType and the controller's
	 * delete and get methods check.
	 */
	public static final int TYPE_NAS_AUTOUPLOAD = 1;
	public static final int TYPE_QGENIE_AUTOUPLOAD = 2;
	public static final int TYPE_NAS_MONITOR = 3;
	
	private int dataType = TYPE_NAS_AUTOUPLOAD;
	private String serverUUID = "";
	private String serverHost = "";
	private String serverAccount = "";
	/**
	 * A fresh object uses source 1, no subfolder, upload rule 2, original name 1 and conflict rule
	 * 1 until valid values are set.
	 */
	private int sourceSelectType = 1;
	private String targetPath = "";
	private String targetDisplayPath = "";
    private int createSubfolder = 0;
    private int uploadRule = 2;
    private String specificDate = "";
    private int useOriginalName = 1;
    private int conflictRule = 1;

	public int getDataType() {
		return this.dataType;
	}

	public void setDataType(int type) {
		if (type < TYPE_NAS_AUTOUPLOAD || type > TYPE_NAS_MONITOR) {
			return;
		}
		
		this.dataType = type;
	}
	
	public String getServerUUID() {
		return this.serverUUID;
	}

	public void setServerUUID(String uuid) {
		if (uuid == null) {
			return;			
		}
		
		this.serverUUID = uuid;
	}

	public String getServerHost() {
		return this.serverHost;
	}

	public void setServerHost(String host) {
		if (host == null) {
			return;
		}
		
		this.serverHost = host;
	}

	public String getServerAccount() {
		return this.serverAccount;
	}

	public void setServerAccount(String account) {
		if (account == null) {
			return;			
		}
		
		this.serverAccount = account;
	}
	
	public int getSourceSelectType() {
		return this.sourceSelectType;
	}

	/**
	 * Only 1 to 3 is accepted; 0 or 4 leaves the previous value in place.
	 */
	public void setSourceSelectType(int type) {
		if (type < 1 || type > 3) {
			return;
		}
		
		this.sourceSelectType = type;
	}
	
	public String getTargetPath() {
		return this.targetPath;
	}

	public void setTargetPath(String path) {
		if (path == null) {
			return;
		}
		
		this.targetPath = path;
	}

	public String getTargetDisplayPath() {
		return this.targetDisplayPath;
	}

	public void setTargetDisplayPath(String path) {
		if (path == null) {
			return;
		}
		
		this.targetDisplayPath = path;
	}

	public int getCreateSubfolder() {
		return this.createSubfolder;
	}

	/**
	 * Flag fields such as createSubfolder and useOriginalName take only 0 or 1; 2 is ignored.
	 */
	public void setCreateSubfolder(int create) {
		if (create < 0 || create > 1) {
			return;
		}
		
		this.createSubfolder = create;
	}

	public int getUploadRule() {
		return this.uploadRule;
	}

	/**
	 * Accepts 0 to 2, the same range as setConflictRule.
	 */
	public void setUploadRule(int rule) {
		if (rule < 0 || rule > 2) {
			return;
		}
		
		this.uploadRule = rule;
	}
	
	public String getSpecificDate() {
		return this.specificDate;
	}

	/**
	 * The date string is stored as given, with no format check; only null is refused.
	 */
	public void setSpecificDate(String date) {
		if (date == null) {
			return;
		}
		
		this.specificDate = date;
	}
	
	public int getUseOriginalName() {
		return this.useOriginalName;
	}

	public void setUseOriginalName(int original) {
		if (original < 0 || original > 1) {
			return;
		}
		
		this.useOriginalName = original;
	}
	
	public int getConflictRule() {
		return this.conflictRule;
	}

	public void setConflictRule(int rule) {
		if (rule < 0 || rule > 2) {
			return;
		}
		
		this.conflictRule = rule;
	}	
	
}
