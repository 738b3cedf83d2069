/*
 * Reads packed resource group files, each holding an authentication header, a descriptor block of
 * named items with their lengths, and then the item data. setResInfo must succeed first, since it
 * allocates the shared buffer. loadGroups then opens each group, checks its header and optional
 * version, and records every item's position in one flat list. readItem maps a 1-based item id
 * back to its group reader and byte position, reads the span and decrypts it when isUseCache is
 * set.
 */
package com.solnetor.speechsdk.core;

import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/*****************************************************************************
 * 功能描述： AITalk资源加载器
 ****************************************************************************/
public class AitalkResLoader extends FoResource {

	/** 校验版本 */
	public String version = null;
	
	/** 读取后是否解密*/
	public boolean isUseCache = false;
	
	/** 资源项列表*/
	public ArrayList<ResItem> mResGroupItems;
	
	/**
	 * Allocated only by a successful setResInfo. readItem returns this same array for every
	 * 1024-byte read, so each such result is overwritten by the next one.
	 */
	public byte[] mBuffer;
	
	@Override
	public int loadGroups() throws IOException {
		// Runs the inherited close() before the item list is recreated, so ids assigned in
		// loadResGroup restart at 1 on each reload.
		close();
		
		//加载每个资源组中资源文件项
		mResGroupItems = new ArrayList<ResItem>();
		ResGroup[] groups = this.groups;
		for(ResGroup group: groups){
			int ret = loadResGroup(group);
			// Loading stops at the first failing group and returns its code. Items from groups
			// loaded before it stay in the list.
			if(ret != 0){
				return ret;
			}
		}
		return 0;
	}
	
	/**
	 * 初始化资源文件
	 * @param strResInfo
	 * @return
	 */
	@Override
	public int setResInfo(String strResInfo){
		int res = super.setResInfo(strResInfo);
		if(3 >= Logger2.getLogLevel()){
			// Logs groups.length before checking res, so a null array throws here.
			Logger2.debug("AitalkRes", "setResInfo | status: " + res + ", groups.length: " + groups.length);
		}
		if(res != 0){
			// Any nonzero status from the base parser is reported as 23107, and the shared buffer
			// is then left unallocated.
			return 23107;
		}
		mBuffer = new byte[1024];
		return 0;
	}
	
	public int setResInfo(String strResInfo, boolean useCache) {
		// The flag is stored before parsing, so it stays set even when setResInfo fails.
		isUseCache = useCache;
		return setResInfo(strResInfo);
	}
	
	/**
	 * 设置checkVersion参数
	 * @param checkVersion
	 */
	public void setCheckVersion(String checkVersion) {
		this.version = checkVersion;
	}
	
	/**
	 * 获取资源组信息列表
	 * @return
	 */
	public ResGroup[] getResGroups(){
		return groups;
	}
	
	/**
	 * 获取资源项信息列表
	 * @return
	 */
	public ArrayList<ResItem> getResItems(){
		return mResGroupItems;
	}
	
	/**初始化资源组，加载描述文件**/
	public final int loadResGroup(ResGroup group) throws IOException{
		
		if(3 >= Logger2.getLogLevel()){
			Logger2.debug("AitalkRes", "initResGroup| file:" + group.path);
		}
		
		ResReader raf = new ResReader(group.path, "r");
		// The reader is attached to the group before any check, so it stays there even when the
		// header or version check fails. readItem reads through it later.
		group.reader = raf;
		
		//校验资源认证头
		raf.seek(group.offset);
		int authLen = ResGroup.headerSize;
		byte[] authBuffer = new byte[authLen];
		raf.read(authBuffer, 0, authLen);
		// The first ResGroup.headerSize bytes at group.offset must equal ResGroup.authHeader
		// exactly.
		if(!Arrays.equals(ResGroup.authHeader, authBuffer)){
			Logger2.error("AitalkRes", "auth header check fail");
			return 1001;
		}
		
		//定位到资源描述区
		raf.seek(group.offset + 0x100);
		//读取资源文件描述区长度
		int descBlockLen = readInt32(raf);
		//跳过一个整型字段
		readInt32(raf);
		
		if(3 >= Logger2.getLogLevel()){
			Logger2.debug("AitalkRes", "headSize = " + descBlockLen);
		}
		
		//读取文件个数
		int itemFileCount = readInt32(raf);
		
		if(3 >= Logger2.getLogLevel()){
			Logger2.debug("AitalkRes", "fileCount = " + itemFileCount);
		}
		
		//读取版本描述信息
		byte[] versionBuffer = new byte[8];
		raf.readFully(versionBuffer);
		String versionDesc = new String(versionBuffer).trim();
		
		if(3 >= Logger2.getLogLevel()){
			Logger2.debug("AitalkRes", "version = " + versionDesc);
		}
		
		//校验版本号
		if(!TextUtils.isEmpty(version) && !version.equals(versionDesc)){
			// Reached only when version is non-empty and differs from the trimmed 8-byte field. A
			// null or empty version skips the check.
			Logger2.error("AitalkRes", "check version fail, CheckVersion = " + version);
			return 1002;
		}
		
		// Offsets are measured from group.offset, and item data starts right after the descriptor
		// block. For example, descBlockLen 500 puts the first item at 500 + 256 + 8 = 764, and if
		// that item's length is 1000 the next starts at 1764.
		int itemof = descBlockLen + 0x100 + 4 + 4;//两个4是描述区头部的两个整型字段
		for(int i = 0; i < itemFileCount; i++){
			byte[] fileInfoByte = new byte[60];
			// Each entry is a 60-byte padded name followed by a 32-bit length, so every item
			// consumes 64 bytes.
			raf.read(fileInfoByte, 0, fileInfoByte.length);
			ResItem item = new ResItem();
			item.name = new String(fileInfoByte).trim();
			item.length = readInt32(raf);
			item.baseOffset = itemof;
			// Ids are 1-based and continue across groups: if group 0 holds two items, the first
			// item of group 1 gets id 3.
			item.id = mResGroupItems.size()+1;
			item.groupIndex = group.index;
			itemof += item.length;
			if(3 >= Logger2.getLogLevel()){
				Logger2.debug("AitalkRes", "itemName name = " + item.name + ",itemLen = " + item.length + ",baseOffset = " + item.baseOffset);
			}
			mResGroupItems.add(item);
		}
		return 0;
	}
	
	
	/**
	 * 读取文件
	 * @param fid
	 * @param offset
	 * @param size
	 * @return
	 * @throws IOException 
	 */
	public byte[] readItem(int fid, int offset, int size) throws IOException{
		
		//如果读取长度为1024，使用全局buffer
		byte[] buffer;
		if(size == 1024){
			buffer = mBuffer;
		}else{
			buffer = new byte[size];
		}
		
		ResItem item = mResGroupItems.get(fid -1);
		if(item == null){
			Logger2.error("AitalkRes","readFile item is null");
			throw new FileNotFoundException();
		}
		//重定位开始位置
		long seekPos = item.baseOffset  + offset;
		// Relies on group.index matching the group's position in the groups array.
		ResGroup group = groups[item.groupIndex];
		ResReader raf = group.reader;
		if(raf == null){
			Logger2.error("AitalkRes","readFile file is null");
			throw new IOException();
		}
		
		// For example, an item at 764 read from offset 10 in a group starting at 4096 seeks to
		// 4870.
		raf.seek(seekPos + group.offset);
		raf.readFully(buffer);
		
		if(isUseCache){
			decrypt(buffer);
		}
		return buffer;
	}
}
