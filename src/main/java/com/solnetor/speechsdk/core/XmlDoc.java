/*
 * Wraps a single root XmlElement. getRoot returns null until createRoot runs, and each createRoot
 * call replaces the previous root with a new empty element.
 */
package com.solnetor.speechsdk.core;

/*****************************************************************************
 * 功能描述： xml文档模型包装类
 ****************************************************************************/
public class XmlDoc {
    public XmlElement mRoot;
    
    public XmlElement createRoot(String name) {
        this.mRoot = new XmlElement(name);
        return this.mRoot;
    }
    
    public XmlElement getRoot() {
        return mRoot;
    }

    @Override
    public String toString() {
        return "XmlDoc [mRoot=" + mRoot + "]";
    }
    
}
