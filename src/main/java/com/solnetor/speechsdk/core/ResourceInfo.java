/*
 * Keeps only the package, app id and name of a resource. The long constructor accepts many more
 * fields but stores just those three, and the no-argument constructor passes nulls and -1 to it,
 * so all three start as null.
 */
package com.solnetor.speechsdk.core;

/**
 * 资源的信息.
 */
public class ResourceInfo {

    public String pkg;
	public String appId;
    public String name;

    public ResourceInfo()  {
		this(null,null,-1,null,null,null,null,null,null,null,null,null);
    }

    public String getPkg() {
        return pkg;
    }

    public String getAppId() {
        return appId;
    }

    public String getName() {
        return name;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    /**
     * The note argument is discarded.
     */
    public void setNote(String note) {
        //no op.
    }

    public void setName(String name) {
        this.name = name;
    }

	public ResourceInfo(String filename, String pkg, int version, String name,
		String language,String size,String digest, String url, String allLable, 
		String modifyTime,String appId, String filePath){
		this.pkg = pkg;
		this.name = name;
		this.appId= appId;
	}
}
