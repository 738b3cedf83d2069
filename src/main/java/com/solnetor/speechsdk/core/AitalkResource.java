/*
 * Parses group information through the base class without loading any group data, and derives a
 * directory from the first group's file path.
 */
package com.solnetor.speechsdk.core;

import java.io.File;

/*****************************************************************************
 * 功能描述： AITalk资源加载器
 ****************************************************************************/
public class AitalkResource extends FoResource {

	@Override
	public int loadGroups() {
		return 0;
	}

	@Override
	public int setResInfo(String strResInfo) {
		if(super.setResInfo(strResInfo) != 0){
			return 23107;
		}
		return 0;
	}
	
	public String getDirPath(){
		String path = null;
		// Returns null when there are no groups or the first path has no parent. For example,
		// /data/res/a.bin gives /data/res.
		if(groups != null && groups.length > 0){
			File f = new File(groups[0].path);
			f = f.getParentFile();
			if(f != null)
				path = f.getAbsolutePath();
		}
		if(3 >= Logger2.getLogLevel()){
			Logger2.debug("AitalkRes", "getDirPath " + path);
		}
		return path;
	}
}
