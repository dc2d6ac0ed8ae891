/*
 * Picks the delegate for each row and binds the row with it. getItemViewType scans the delegates
 * in the order they were added. bindItem repeats that scan to find the delegate whose convert
 * fills the row.
 */
package app.inner.core.ui.list.delegate;

import java.util.ArrayList;
import java.util.List;

import app.ui.list.ViewHolder;

/**
 * Holds the ItemDelegates of an adapter. A view type is the delegate's index in the order they were
 * added; an item belongs to the first delegate that claims it.
 */
public class ItemTypeManager<T> {
    /**
     * The order of insertion fixes the view type numbers, so all delegates must be added before
     * the adapter asks for types.
     */
    private final List<ItemDelegate<T>> delegates = new ArrayList<>();

    public int getItemTypeCount() {
        return delegates.size();
    }

    public void addItemType(ItemDelegate<T> delegate) {
        delegates.add(delegate);
    }

    public int getItemViewType(T item, int position) {
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.get(i).isForViewType(item, position)) {
                // Example: with delegates [text, image] and an item that both claim, the type is
                // 0, which is the text delegate.
                return i;
            }
        }
        throw new IllegalArgumentException("No ItemDelegate matches the item at position " + position);
    }

    public ItemDelegate<T> getItemDelegate(T item, int position) {
        return delegates.get(getItemViewType(item, position));
    }

    public void bindItem(ViewHolder holder, T item, int position) {
        getItemDelegate(item, position).convert(holder, item, position);
    }
}
