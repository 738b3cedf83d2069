/*
 * Stand-in for the maker's settings-search provider base (search.BaseSearchIndexProvider): a
 * provider that indexes nothing until a subclass answers.
 */
package search;

import android.content.Context;

import com.vivo.voicewakeup.search.search.IndexRawData;
import com.vivo.voicewakeup.search.search.Indexable;
import com.vivo.voicewakeup.search.search.SearchItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Each provider method returns a fresh empty list, so subclasses index only what they override.
 */
public abstract class BaseSearchIndexProvider implements Indexable.SearchIndexProvider {
    @Override
    public List<? extends IndexRawData> getRawDataToIndex(Context context, boolean enabled) {
        return new ArrayList<>();
    }

    @Override
    public List<Object> getXmlResourcesToIndex(Context context, boolean enabled) {
        return new ArrayList<>();
    }

    @Override
    public List<String> getNonIndexableKeys(Context context) {
        return new ArrayList<>();
    }

    @Override
    public List<SearchItem> getSearchableItems(Context context) {
        return new ArrayList<>();
    }
}
