/*
 * Backs a ListView with a list of items. Each row's layout and binding come from ItemDelegates
 * registered through addItemType and kept in an ItemTypeManager. Once at least one delegate is
 * registered, the view-type methods report the manager's types; with none, they fall back to
 * BaseAdapter's defaults. getView asks the manager for the delegate, inflates or reuses a row, and
 * then passes it to bindItemView. refreshItem reruns getView on one visible row so that a single
 * item can be redrawn in place.
 */
package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

import app.inner.core.ui.list.delegate.ItemDelegate;
import app.inner.core.ui.list.delegate.ItemTypeManager;

public class DelegateAdapter<T> extends BaseAdapter {

    public Context context;
    /**
     * The caller's list is stored as it is, so later changes to that list show here once the
     * adapter is notified.
     */
    public List<T> items;
    private ItemTypeManager itemManager;

    public DelegateAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
        itemManager = new ItemTypeManager<>();
    }

    private boolean hasItemTypes() {
        return itemManager.getItemTypeCount() > 0;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself is the id, so ids move whenever items are inserted or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return hasItemTypes() ? itemManager.getItemViewType(items.get(position), position) :
                super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated with the chosen delegate's layout. A recycled row must carry its
        // ViewHolder as the view tag. Its position is updated because the row may now show a
        // different item.
        ItemDelegate itemDelegate = itemManager.getItemDelegate(items.get(position), position);
        int layoutId = itemDelegate.getLayoutId();
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            viewHolder = new ViewHolder(context, convertView, parent, position);
            // The holder records which layout it was inflated from.
            viewHolder.layoutId = layoutId;
            // This hook runs once per newly inflated row, before its first bind. Set-once work
            // such as click listeners belongs here rather than in bindItemView.
            onViewHolderCreated(viewHolder, viewHolder.getRootView());
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.position = position;
        }
        bindItemView(viewHolder, getItem(position), position);
        // The holder's root view is returned, not convertView directly.
        return viewHolder.getRootView();
    }

    @Override
    public int getViewTypeCount() {
        return hasItemTypes() ? itemManager.getItemTypeCount() : super.getViewTypeCount();
    }

    /**
     * This returns the adapter itself, so calls can be chained while setting up.
     */
    public DelegateAdapter<T> addItemType(ItemDelegate<T> itemDelegate) {
        itemManager.addItemType(itemDelegate);
        return this;
    }

    /**
     * p is an adapter position, and the child index is p minus the first visible position. For
     * example, with first 10, last 15 and p 12, child 2 is rebound. A p outside 10..15 does
     * nothing, because that row is bound again when it scrolls into view.
     */
    public void refreshItem(ListView lv, int p) {
        int first = lv.getFirstVisiblePosition();
        int last = lv.getLastVisiblePosition();
        if (p >= first && p <= last) {
            View view = lv.getChildAt(p - first);
            getView(p, view, lv);
        }
    }

    /**
     * This is an empty hook for subclasses. The base class does nothing here.
     */
    public void onViewHolderCreated(ViewHolder viewHolder, View convertView) {
    }

    /**
     * By default the manager picks the delegate for this item and position and binds it.
     * Subclasses can override this to bind rows themselves.
     */
    public void bindItemView(ViewHolder viewHolder, T t, int position) {
        itemManager.bindItem(viewHolder, t, position);
    }

}
