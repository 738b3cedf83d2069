/*
 * Stand-in for the maker's settings-search raw entry (search.SearchIndexRaw): the index fields
 * of IndexRawData, built for a context.
 */
package search;

import android.content.Context;

import com.vivo.voicewakeup.search.search.IndexRawData;

public class SearchIndexRaw extends IndexRawData {
    public final Context context;

    public SearchIndexRaw(Context context) {
        this.context = context;
    }
}
