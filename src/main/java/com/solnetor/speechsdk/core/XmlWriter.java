/*
 * Serializes an XmlDoc to a string with Android's XmlSerializer. toXmlString writes a UTF-8
 * standalone declaration and then the root. writeElement recurses depth-first, emitting each
 * element's attributes, then its text, then its children.
 */
package com.solnetor.speechsdk.core;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlSerializer;

/*****************************************************************************
 * 功能描述：XML生成类
 ****************************************************************************/
public class XmlWriter {

    /** 
     * 生成XML Document模型字符串
     * @param doc
     * @return XML字符串
     */
    public static String toXmlString(XmlDoc doc) {
        StringWriter writer = new StringWriter();
        //返回XML文档生成器
        XmlSerializer s = Xml.newSerializer();
        // Exceptions are only printed. The method then returns whatever text has reached the
        // StringWriter, which can be partial or empty, for example when the root is null.
        try {
            //指定输出流
            s.setOutput(writer);
            s.startDocument("utf-8", true);
            writeElement(s, doc.getRoot());
            s.endDocument();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return writer.toString();
    }
    
    /**
     * 将Element模型写入到输出流
     * @param writer 输出流
     * @param element Element模型
     * @throws IOException
     */
    public static void writeElement(XmlSerializer writer, XmlElement element) throws IOException {
        String name = element.getName();
        String value = element.getValue();
        LinkedHashMap<String, StringPair> attrs = element.getAttributes();
        LinkedHashMap<String, List<XmlElement>> subEles = element.getSubElements();
        //写入元素Tag
        writer.startTag(null, name);
        //写入Tag的属性
        if (attrs != null && attrs.size() > 0) {
            Set<String> attrsKeys = attrs.keySet();
            for (String key : attrsKeys) {
                StringPair pair = attrs.get(key);
                // Attribute pairs with a null key or a null value are skipped rather than written.
                if (pair != null && pair.getValue() != null && pair.getKey() != null) {
                    writer.attribute(null, pair.getKey(), pair.getValue());
                }
            }
        }
        //写入元素值
        if (value != null) {
            // Text is written before any child, so an element with both a value and children
            // produces mixed content with the text first.
            writer.text(value);
        }
        //写入子元素
        if (subEles != null && subEles.size() > 0) {
            Set<String> subElesKeys = subEles.keySet();
            // Children come out grouped by tag name, in the order each name was first added, not
            // in overall insertion order.
            for (String key : subElesKeys) {
                List<XmlElement> strings = subEles.get(key);
                if (strings != null && strings.size() > 0) {
                    for (XmlElement xmlElement : strings) {
                        // Recursion depth equals the depth of the element tree.
                        writeElement(writer, xmlElement);                       
                    }
                }
            }
        }
        //结束该元素
        writer.endTag(null, name);
    }
   
}
