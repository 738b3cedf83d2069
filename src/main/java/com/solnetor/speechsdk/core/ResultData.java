/*
 * Holds one result, made of text, format, status and session id strings plus an ordered list of
 * items. Each item pairs a key with an array of spans, and each span carries a phone and a word.
 */
package com.solnetor.speechsdk.core;

import java.util.LinkedList;

public class ResultData {
    public LinkedList<ResultItem> getItems() {
        return items;
    }

    public LinkedList<ResultItem> items;

    public String getText() {
        return text;
    }

    public String getFormat() {
        return format;
    }

    public String getStatus() {
        return status;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String text;
    public String format;
    public String status;
    public String sessionId;

    public void setText(String text) {
        this.text = text;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * items is created here so that addItem can append without a null check, and the items keep
     * their insertion order.
     */
    public ResultData(){
        items = new LinkedList<ResultItem>();
    }
    public void addItem(ResultItem item){
        items.add(item);
    }
    public static class ResultItem {
         public ResultSpan[] spans;

         public String key;

    }
    public static class ResultSpan{
         public String phone;
         public String word;

    }
}
