/*
 * Stand-in for the maker's spring-scroll listener (springkit NestedScrollLayout's callback).
 */
package scroll;

import android.view.View;

public interface NestedScrollListener {
    void onScrollStarted();

    void onScrolled(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY);

    void onScrollStopped();

    void onFlingStopped();

    void onTranslationChanged(float translation);
}
