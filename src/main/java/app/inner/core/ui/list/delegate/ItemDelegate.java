/*
 * Each row type implements these three methods, and ItemTypeManager calls them in its scan order.
 */
package app.inner.core.ui.list.delegate;

import app.ui.list.ViewHolder;

/**
 * One row type of a DelegateAdapter: which items it shows, its layout, and how it binds a row.
 */
public interface ItemDelegate<T> {

    int getLayoutId();

    /**
     * Returns true only for the items this delegate binds.
     */
    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T t, int position);
}
