/*
 * RecyclerView adapter that lists stored login accounts and forwards row taps and delete taps to a
 * TokenActionListener as adapter positions. Each row shows the user name, or the aid when the name
 * is empty, a formatted update time, and an icon chosen from the login type. Each holder wires its
 * click handlers once, when it is constructed; binding only fills in text and icons.
 * setTokenListener has to be called before rows are tapped, because both handlers call the
 * listener directly.
 */
package com.soltetec.globalsdk.ui.listview;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.soltetec.globalsdk.userinfo.DpsUserModel;

import java.util.ArrayList;

import sdk.internal.core.user.UserStore;
import app.inner.core.util.ResourceHelper;
import app.inner.core.util.AccountTexts;

/**
 * Adapter for stored login accounts. The row count comes from tokens, but each row's model comes
 * from UserStore at the same position, so both must keep the same length and order.
 */
public class TokenAdapter extends RecyclerView.Adapter<TokenAdapter.TokenViewHolder> {

    private final ArrayList<String> tokens;
    private final Context context;
    private TokenActionListener tokenListener;

    private boolean deleteVisible;
    private int pendingPosition;
    private TokenViewHolder lastViewHolder;

    public TokenAdapter(Context context, ArrayList<String> list) {
        this.context = context;
        this.tokens = list;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        int count = tokens == null ? 0 : tokens.size();
        System.out.println("---->getItemCount :"+count);

        return count;
    }

    @Override
    public TokenViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TokenViewHolder(LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context, "dpsglobal_item_token"), parent, false));

    }

    public void setTokenListener(TokenActionListener tokenListener) {
        this.tokenListener = tokenListener;
    }

    @Override
    public void onBindViewHolder(TokenViewHolder holder, int position) {
        System.out.println("---->onBindViewHolder :"+position);

        // The token string at this position is never read; only the UserStore model is bound.
        holder.bind(UserStore.getInstance().getUser(position));
    }


    /**
     * Builds new layout params on each call. A visible row gets full width and wrap-content
     * height. A hidden row gets 0 by 0 and GONE, so it takes no space in the list.
     */
    public void setItemVisibility(boolean visible,View view) {
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
        );

        if (visible) {
            layoutParams.height = RecyclerView.LayoutParams.WRAP_CONTENT;
            layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT;

            view.setVisibility(View.VISIBLE);
        } else {
            layoutParams.height = 0;
            layoutParams.width = 0;
            view.setVisibility(View.GONE); // 类比CSS，GONE更接近display:none的效果
        }

        view.setLayoutParams(layoutParams);

    }






    public class TokenViewHolder extends RecyclerView.ViewHolder {

        public ImageView typeIcon;
        public TextView nameText;
        public TextView roleText;
        public ImageView deleteButton;

        public TokenViewHolder(View itemView) {
            super(itemView);
            typeIcon = itemView.findViewById(ResourceHelper.getViewId(context, "img_item_token_type"));
            nameText = itemView.findViewById(ResourceHelper.getViewId(context, "tv_item_token_name"));
            roleText = itemView.findViewById(ResourceHelper.getViewId(context, "tv_token_login_role"));
            deleteButton = itemView.findViewById(ResourceHelper.getViewId(context, "img_item_token_delete"));

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The position is read at click time, so it follows the row's current place
                    // after other rows change; it can be RecyclerView.NO_POSITION while a layout
                    // is pending.
                    tokenListener.onTokenDelete(getAdapterPosition());
                    deleteVisible = false;


                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tokenListener.onTokenSelected(getAdapterPosition());
                }
            });
        }

        public void bind(DpsUserModel informationModel) {
            if (TextUtils.isEmpty(informationModel.getUserName())) {
                nameText.setText(informationModel.getAid());
            } else {
                nameText.setText(informationModel.getUserName());
            }

            // A missing update time is written into the model itself as the current time in whole
            // seconds, for example 12345678 ms becomes 12345. Later binds of the same model then
            // keep that value.
            if(informationModel.getUpdateTime() == null) {
                informationModel.setUpdateTime(System.currentTimeMillis() / 1000L);
            }

            // Appending to an empty string passes the seconds value as decimal text, so 12345
            // becomes "12345".
            roleText.setText(AccountTexts.formatTime(""+informationModel.getUpdateTime()));

            // 登录类型：1 facebook，3 google，其他为游客
            switch (Integer.parseInt(informationModel.getLoginType())) {
                case 1:
                    typeIcon.setBackground(ContextCompat.getDrawable(context, getIdByName("dpsglobal_icon_facebook")));
                    break;
                case 3:
                    typeIcon.setBackground(ContextCompat.getDrawable(context, getIdByName("dpsglobal_icon_google")));
                    break;
                default:
                    typeIcon.setBackground(ContextCompat.getDrawable(context, getIdByName("dpsglobal_icon_guest")));
                    break;
            }
        }
    }

    /**
     * Resolves a drawable id by name against the adapter's context; each login-type icon is looked
     * up this way.
     */
    private int getIdByName(String resName) {
        return ResourceHelper.getDrawableRes(context, resName);
    }

    public interface TokenActionListener {
        void onTokenSelected(int position);
        void onTokenDelete(int position);
    }
}
