/*
 * Adds nothing to RecyclerView.OnScrollListener; it is only a named base for scroll listeners.
 */
package recyclerview.ext;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemBase extends RecyclerView.OnScrollListener {
}
