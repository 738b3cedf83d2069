/*
 * Plain data holder for one settings search index entry. Its public fields are set and read
 * directly, with no accessors or checks.
 */
package com.vivo.voicewakeup.search.search;

/**
 * One raw entry of the settings search index: the key of the row, its title and keywords, the
 * screen it stands on and the intent that opens that screen.
 */
public class IndexRawData {
    public String key;
    public int rank;
    public String title;
    public String screenTitle;
    public String className;
    public String intentAction;
    public String intentTargetPackage;
    public String keywords;
}
