/*
 * Lets a list row hand back its holder: the constructor stores the row view and sets itself as
 * that view's tag, so whoever reuses a recycled row can read the holder from it.
 */
package app.ui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * The view holder of a DelegateAdapter row. It sets itself as the row's tag, so a recycled row
 * hands it back.
 */
public class ViewHolder {
    public int layoutId;
    public int position;
    private final Context context;
    private final View rootView;

    public ViewHolder(Context context, View itemView, ViewGroup parent, int position) {
        this.context = context;
        this.rootView = itemView;
        this.position = position;
        itemView.setTag(this);
    }

    public View getRootView() {
        return rootView;
    }
}
