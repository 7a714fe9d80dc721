/*
 * Shows staff users in a RecyclerView, one row per User in the list given to the constructor. Each
 * bind fills the name, loads the avatar with Glide, sets a checked or unchecked icon, and for
 * authorized staff shows the day/month range of the authorization. Tapping a row opens
 * EditAuthStaffActivity with that User attached to the intent.
 */
package com.seltevo.portal.adpater;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltevo.portal.R;
import com.seltevo.portal.activity.auth.EditAuthStaffActivity;
import com.seltevo.portal.base.BaseRecyclerViewAdapter;
import com.seltevo.portal.entity.Auth;
import com.seltevo.portal.entity.User;
import com.seltevo.portal.utils.DateUtils;
import com.seltevo.portal.view.CircleImageView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class AuthStaffAdapter extends BaseRecyclerViewAdapter {
    /**
     * Replaced by the constructor argument, so the adapter holds the caller's own list by
     * reference; the caller must notify the adapter after changing it for the rows to refresh.
     */
    private ArrayList<User> listStaff = new ArrayList<>();

    public AuthStaffAdapter(Context context, ArrayList<User> mListStaff) {
        super(context);
        this.listStaff = mListStaff;
    }

    @Override
    public int getItemCount() {
        return listStaff.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_auth_staff, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        UserViewHolder viewHolder = ((UserViewHolder) holder);

        final User staff = listStaff.get(position);
        viewHolder.nameText.setText(staff.getEmployeeName());

        final Auth authorization = staff.getAuthorization();
        // The row counts as authorized only when an Auth exists and its status equals
        // IS_AUTH_STAFF; a null Auth or any other status shows the unchecked icon.
        if (authorization != null && authorization.getStatus() == Auth.IS_AUTH_STAFF) {
            viewHolder.checkImage.setImageResource(R.drawable.ic_checked);
        } else {
            viewHolder.checkImage.setImageResource(R.drawable.ic_uncheck);
        }

        // Every branch sets the visibility because holders are reused, so a row bound earlier with
        // a visible range would otherwise keep showing it.
        if (authorization == null) {
            viewHolder.dateText.setVisibility(View.GONE);
        } else if (authorization.getStatus() == Auth.IS_AUTH_STAFF) {
            viewHolder.dateText.setVisibility(View.VISIBLE);

            // Both ends use the "dd/MM" pattern and are joined by " - ", so the text has day and
            // month only, with no year or time.
            String fromDate = DateUtils.convertTimeStampToString(authorization.getFromDateTime(), "dd/MM");
            String toDate = DateUtils.convertTimeStampToString(authorization.getToDateTime(), "dd/MM");
            viewHolder.dateText.setText(fromDate + " - " + toDate);
        } else {
            viewHolder.dateText.setVisibility(View.GONE);
        }

        // The default avatar image is shown until the avatar from the parsed URI loads.
        Glide.with(mContext).load(Uri.parse(staff.getAvatar()))
                .placeholder(R.drawable.img_avatar_default)
                .into(viewHolder.avatarImage);

        viewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, EditAuthStaffActivity.class);
                // The whole User goes into the intent under "USER_KEY", so the edit screen must
                // read that same key.
                intent.putExtra("USER_KEY", staff);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Looks up the row's views once per holder so each bind can reuse them without calling
     * findViewById again.
     */
    private class UserViewHolder extends RecyclerView.ViewHolder {

        CircleImageView avatarImage;
        TextView nameText;
        TextView dateText;
        ImageView checkImage;
        LinearLayout mainLayout;

        public UserViewHolder(View itemView) {
            super(itemView);
            avatarImage = itemView.findViewById(R.id.avatar_image);
            nameText = itemView.findViewById(R.id.name_text);
            dateText = itemView.findViewById(R.id.date_text);
            checkImage = itemView.findViewById(R.id.check_image);
            mainLayout = itemView.findViewById(R.id.main_layout);
        }
    }
}
