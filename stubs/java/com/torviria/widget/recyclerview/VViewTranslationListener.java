/*
 * Stand-in for the maker's translation listener of VRecyclerView.
 */
package com.torviria.widget.recyclerview;

public interface VViewTranslationListener {
    void setTranslationX(float translation);

    void setTranslationY(float translation);

    void setTranslationZ(float translation);
}
