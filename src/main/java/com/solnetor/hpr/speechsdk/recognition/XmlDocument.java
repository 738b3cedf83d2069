/*
 * Holds one root XmlElement; createRoot replaces any earlier root and returns the new one, and
 * toString embeds the root's string.
 */
package com.solnetor.hpr.speechsdk.recognition;

public class XmlDocument {
    public XmlElement root;

    public XmlElement createRoot(String name) {
        this.root = new XmlElement(name);
        return this.root;
    }

    public XmlElement getRoot() {
        return this.root;
    }

    @Override
    public String toString() {
        return "XmlDoc [mRoot=" + this.root + "]";
    }
}
