package com.vivo.voicewakeup.search.search;

import android.content.Context;

import java.util.List;

/**
 * Marks classes whose content can be indexed for search through a SearchIndexProvider.
 */
public interface Indexable {
    /**
     * Supplies the data behind the search index in four forms: raw entries, XML resources,
     * excluded keys and searchable items.
     */
    public static interface SearchIndexProvider {

        /**
         * Return raw data used for indexing.
         */
        List<? extends IndexRawData> getRawDataToIndex(Context context, boolean enabled);

        /**
         * Return xml resources to be indexed.
         */
        List<Object> getXmlResourcesToIndex(Context context, boolean enabled);

        /**
         * Return keys that are not searchable.
         */
        List<String> getNonIndexableKeys(Context context);
        
        /**
         * Build the searchable items for indexing.
         */
        List<SearchItem> getSearchableItems(Context context);
    }
}
