/*
 * Models one XML element as a tree node: a name, a text value, attributes keyed by name and child
 * elements grouped by tag name, both in insertion order. Children with the same tag are appended
 * to one CopyOnWriteArrayList. Getters return the live maps, so changes made through them alter
 * the element.
 */
package com.solnetor.hpr.speechsdk.recognition;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class XmlElement
{
  public LinkedHashMap<String, StringPair> attributes = new LinkedHashMap<>();
  public String name;
  public LinkedHashMap<String, List<XmlElement>> subElements = new LinkedHashMap<>();
  public String value;
  
  public XmlElement(String name)
  {
    this.name = name;
  }
  
  public StringPair addAttribute(String key, String attributeValue)
  {
    StringPair pair = new StringPair(key, attributeValue);
    // A repeated key replaces the old pair but keeps its first position in the map.
    this.attributes.put(key, pair);
    return pair;
  }
  
  public XmlElement addSubElement(String elementName)
  {
    XmlElement element = new XmlElement(elementName);
    List<XmlElement> list = this.subElements.get(elementName);
    if (list == null) {
      list = new CopyOnWriteArrayList<>();
    }
    list.add(element);
    this.subElements.put(elementName, list);
    return element;
  }
  
  public void addElement(XmlElement element)
  {
    // Null is ignored; otherwise the element is filed under its own name, as in addSubElement.
    if (element == null) {
      return;
    }
    List<XmlElement> list = this.subElements.get(element.getName());
    if (list == null) {
      list = new CopyOnWriteArrayList<>();
    }
    list.add(element);
    this.subElements.put(element.getName(), list);
  }
  
  public LinkedHashMap<String, StringPair> getAttributes()
  {
    return this.attributes;
  }
  
  public String getName()
  {
    return this.name;
  }
  
  public LinkedHashMap<String, List<XmlElement>> getSubElements()
  {
    return this.subElements;
  }
  
  public String getValue()
  {
    return this.value;
  }
  
  public void setValue(String value)
  {
    this.value = value;
  }
  
  @Override
  public String toString()
  {
    // Child lists print through their elements' toString, so the whole subtree is included.
    return "XmlElement [mName=" + this.name + ", mValue=" + this.value + ", mAttribute=" + this.attributes + ", mSubElements=" + this.subElements + "]";
  }
}
