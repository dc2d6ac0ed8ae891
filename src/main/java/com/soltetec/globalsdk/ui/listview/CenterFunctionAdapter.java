/*
 * RecyclerView adapter for user-center function entries, each shown with an icon, a title and an
 * optional subtitle in a row inflated from a layout found by name. A tapped row reports its icon
 * resource id, not its position, to the registered OnItemClickListener. Callers therefore tell
 * entries apart by icon.
 */
package com.soltetec.globalsdk.ui.listview;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soltetec.globalsdk.ui.view.UserCenterFragment;

import java.util.List;

import app.inner.core.util.ResourceHelper;

public class CenterFunctionAdapter extends RecyclerView.Adapter<CenterFunctionAdapter.CenterViewHolder> {
    private Context context;
    private List<UserCenterFragment.CenterItem> functions;
    public OnItemClickListener itemClickListener;

    public CenterFunctionAdapter(Context context, List<UserCenterFragment.CenterItem> f) {
        this.context = context;
        this.functions = f;
    }

    @Override
    public int getItemCount() {
        return functions.size();
    }

    @Override
    public CenterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CenterViewHolder(LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context, "dpsglobal_item_user_center"), parent, false));
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(final CenterViewHolder holder, final int position) {
        holder.icon.setImageResource(functions.get(position).getIconResId());
        holder.title.setText(functions.get(position).getTitle());
        // Both branches set visibility because a recycled holder may still carry the state of an
        // earlier row. An empty or null subtitle uses INVISIBLE, not GONE, so the message view
        // keeps its space in the row.
        if (!TextUtils.isEmpty(functions.get(position).getSubtitle())) {
            holder.message.setText(functions.get(position).getSubtitle());
            holder.message.setVisibility(View.VISIBLE);
        } else {
            holder.message.setVisibility(View.INVISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the same icon resource id that was drawn for this row, so the listener
                // identifies the entry by that value.
                itemClickListener.onItemClick(functions.get(position).getIconResId());
            }
        });
    }

    public class CenterViewHolder extends RecyclerView.ViewHolder{
        public ImageView icon;
        public TextView title;
        public TextView message;

        /**
         * Views are found by name once per holder, so onBindViewHolder only has to set their
         * content.
         */
        public CenterViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(ResourceHelper.getViewId(context, "img_item_user_center_function"));
            title = itemView.findViewById(ResourceHelper.getViewId(context, "tv_item_user_center_function"));
            message = itemView.findViewById(ResourceHelper.getViewId(context, "tv_item_user_center_msg"));
        }
    }

    public interface OnItemClickListener{
        public void onItemClick(int icon);
    }
}
