/*
 * Serializable update descriptor: version code and name, notes that DialogUtil renders as HTML,
 * the download address, and the MD5 passed to the downloader.
 */
package com.brivarix.sdd.bean;

import java.io.Serializable;

/**
 * 版本类
 */
public class S_Version implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 版本代码
	 */
	public int s_vcode;
	public int id;
	/**
	 * 版本名称
	 */
	public String s_vname;
	/**
	 * 更新详细信息
	 */
	public String s_info;
	/**
	 * 下载地址
	 */  
	public String s_durl;
	public String s_md5;
}
