/*
 * Tree node for building XML: a name, an optional text value, attributes keyed by name, and
 * children grouped into lists by tag name, all kept in insertion order. XmlWriter walks these maps
 * through the getters, which hand out the live maps themselves.
 */
package com.solnetor.speechsdk.core;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/*****************************************************************************
 * 功能描述： xml文档中Element的模型包装类
 ****************************************************************************/
public class XmlElement {
    
    /** Element名称 */
    public String name;
    /** Element值 */
    public String value;
    /** Element下的属性列表 */
    public LinkedHashMap<String, StringPair> attributes = new LinkedHashMap<String, StringPair>();
    /** Element下的子Element列表 */
    public LinkedHashMap<String, List<XmlElement>> subElements = new LinkedHashMap<String, List<XmlElement>>();

    public XmlElement(String name) {
        super();
        this.name = name;
    }
    
    /**
     * Adding an existing key again replaces its pair but keeps that key's first position in the
     * map.
     */
    public StringPair addAttribute(String key, String value) {
        StringPair _pair = new StringPair(key, value);
        this.attributes.put(key, _pair);
        return _pair;
    }
    
    /**
     * Children are grouped by name, so adding a, then b, then a again yields the order a, a, b
     * when written.
     */
    public XmlElement addSubElement(String name) {
        XmlElement ele = new XmlElement(name);
        List<XmlElement> _eleList = this.subElements.get(name);
        if(_eleList == null){
            _eleList = new CopyOnWriteArrayList<XmlElement>();
        }
        _eleList.add(ele);
        // Putting back an existing key does not move it within the LinkedHashMap.
        this.subElements.put(name, _eleList);
        return ele;
    }
    
    public void addElement(XmlElement element) {
        // A null element is ignored. Otherwise the element joins the list for its own name, the
        // same way addSubElement files its children.
        if(null == element) return;
        
        List<XmlElement> _eleList = this.subElements.get(element.getName());
        if(_eleList == null){
            _eleList = new CopyOnWriteArrayList<XmlElement>();
        }
        _eleList.add(element);
        this.subElements.put(element.getName(), _eleList);
    }
    
    public LinkedHashMap<String, StringPair> getAttributes() {
        return attributes;
    }
    
    public String getName() {
        return name;
    }
    
    public LinkedHashMap<String, List<XmlElement>> getSubElements() {
        return subElements;
    }
    
    public String getValue() {
        return value;
    }
    
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "XmlElement [mName=" + name + ", mValue=" + value + ", mAttribute=" + attributes + ", mSubElements="
                + subElements + "]";
    }

}
