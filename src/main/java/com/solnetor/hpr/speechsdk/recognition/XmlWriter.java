/*
 * Turns an XmlDocument tree into an XML string using Android's XmlPull serializer. toXml opens a
 * utf-8 standalone document and passes the root to writeNode. writeNode writes each element
 * recursively: start tag, then attributes, then text, then child elements grouped by key in
 * insertion order, then the end tag. Serializer errors are printed and not rethrown, so the caller
 * gets whatever was written up to that point.
 */
package com.solnetor.hpr.speechsdk.recognition;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * 将XmlDocument类中的数据转换为xml字符串。
 * <pre>
 * 使用方法：
 * XmlWriter.toXml(document);
 * </pre>
 *
 */
public class XmlWriter {


    /**
     * XML格式数据写到String
     */
    public static String toXml(XmlDocument document) {

        StringWriter writer = new StringWriter();
        XmlSerializer serializer = Xml.newSerializer();
        try {
            serializer.setOutput(writer);
            // <?xml version='1.0' encoding='utf-8' standalone='yes' ?>
            serializer.startDocument("utf-8", true);
            XmlElement element = document.getRoot();
            writeNode(serializer, element);

            serializer.endDocument();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Returned even after a caught exception, so the result may be partial or empty.
        return writer.toString();

    }

    /**
     * 使用串行化落地
     */
    public static void writeNode(XmlSerializer serializer,
                                 XmlElement element) throws IOException {
        String name = element.getName();
        String value = element.getValue();
        LinkedHashMap<String, StringPair> attrs = element.getAttributes();
        LinkedHashMap<String, List<XmlElement>> subs = element.getSubElements();

        // XmlSerializer accepts attributes only right after startTag, so attributes must come
        // before the text and the child elements below.
        serializer.startTag(null, name);

        // 使用XmlSerializer接口来标记不同的元素，attribute函数的参数分别是:
        // 第一个参数，属性所属的那个元素的命名空间
        // 第二个参数， 属性名
        // 第三个参数，要赋予属性的值

        if (attrs != null && attrs.size() > 0) {
            for (String key : attrs.keySet()) {
                StringPair pair = attrs.get(key);
                // The attribute name comes from the pair's first value, not the map key, and a
                // pair with a null name or value is skipped.
                if (pair != null && pair.getSecond() != null
                        && pair.getFirst() != null) {
                    serializer.attribute(null, pair.getFirst(),
                            pair.getSecond());
                }
            }
        }

        if (value != null) {
            // Text is written before any children, so an element with both has its value ahead of
            // its sub-elements.
            serializer.text(value);
        }

        if (subs != null && subs.size() > 0) {
            for (String key : subs.keySet()) {
                List<XmlElement> subList = subs.get(key);
                if (subList != null && subList.size() > 0) {
                    for (XmlElement v : subList) {
                        // Recursion goes one call deeper for each level of nesting, and children
                        // are written in their list order.
                        writeNode(serializer, v);
                    }
                }
            }
        }

        serializer.endTag(null, name);
    }
}
