package com.vivo.voicewakeup.search.search;

/**
 * A searchable item built by a SearchIndexProvider; this app's provider indexes raw data only.
 */
public class SearchItem {
}
