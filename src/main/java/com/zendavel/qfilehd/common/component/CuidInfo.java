/*
 * Holds two strings, a cuid and a mac0 value, each starting empty, read and written through plain
 * getters and setters.
 */
package com.zendavel.qfilehd.common.component;

public class CuidInfo {
	private String cuid = "";
	private String mac0 = "";
	public String getCuid(){
		return cuid;
	}
	public void setCuid(String cuid){
		this.cuid = cuid;
	}
	
	public String getMac0(){
		return mac0;
	}
	public void setMac0(String mac0){
		this.mac0 = mac0;
	}
}
