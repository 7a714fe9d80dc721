/*
 * Lists change requests with the requester's name, from date, planned time range, actual time
 * range when recorded, type name and coloured status. Planned and actual times are built as "HH:mm
 * - HH:mm" strings, and the actual line is hidden when neither actual time is above zero. Type and
 * status are resolved as in the other CR adapters, and tapping a row opens DetailStaffCRActivity
 * with that CR.
 */
package com.seltevo.portal.adpater;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltevo.portal.R;
import com.seltevo.portal.activity.cr.DetailStaffCRActivity;
import com.seltevo.portal.base.BaseRecyclerViewAdapter;
import com.seltevo.portal.entity.CR;
import com.seltevo.portal.entity.CRType;
import com.seltevo.portal.enums.CRStatus;
import com.seltevo.portal.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class StaffCRAdapter extends BaseRecyclerViewAdapter {
    /**
     * Replaced by the constructor argument, so the adapter shows the caller's own list and needs a
     * notify call after it changes.
     */
    private ArrayList<CR> listCR = new ArrayList<>();

    public StaffCRAdapter(Context context, ArrayList<CR> mListCR) {
        super(context);
        listCR = mListCR;
    }

    @Override
    public int getItemCount() {
        return listCR.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_staff_cr, parent, false);
        return new RequestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RequestViewHolder viewHolder = (RequestViewHolder) holder;

        final CR item = listCR.get(position);

        // Each CR is expected to carry an employee, as the name is read from it without a null
        // check.
        viewHolder.nameText.setText(item.getEmployee().getEmployeeName());

        String fromDate = DateUtils.convertTimeStampToString(item.getFromDateTime(), "dd/MM/yyyy");
        viewHolder.dateText.setText(fromDate);

        StringBuilder timeSB = new StringBuilder();
        timeSB.append(DateUtils.convertTimeStampToString(item.getFromDateTime(), "HH:mm"));
        // The separator is added only when the from time formats to a non-empty string, e.g. from
        // 08:00 and to 17:00 give "08:00 - 17:00".
        if (!timeSB.toString().isEmpty()) {
            timeSB.append(" - ");
        }
        timeSB.append(DateUtils.convertTimeStampToString(item.getToDateTime(), "HH:mm"));
        viewHolder.timeText.setText(timeSB.toString());

        StringBuilder actualTimeSB = new StringBuilder();
        // Actual times of zero or less count as not recorded and are left out.
        if (item.getActualFromDateTime() > 0) {
            actualTimeSB.append(DateUtils.convertTimeStampToString(item.getActualFromDateTime(), "HH:mm"));
        }
        if (item.getActualToDateTime() > 0) {
            // The separator needs both parts: with only an actual end of 17:00 the text is just
            // "17:00".
            if (!actualTimeSB.toString().isEmpty()) {
                actualTimeSB.append(" - ");
            }
            actualTimeSB.append(DateUtils.convertTimeStampToString(item.getActualToDateTime(), "HH:mm"));
        }
        // Visibility is set in both branches because a reused holder may carry the other state
        // from an earlier row.
        if (actualTimeSB.toString().isEmpty()) {
            viewHolder.actualTimeText.setVisibility(View.GONE);
        } else {
            viewHolder.actualTimeText.setVisibility(View.VISIBLE);
            viewHolder.actualTimeText.setText(actualTimeSB.toString());
        }

        // The first type whose ID matches supplies the name; with no match the text is empty.
        List<CRType> crTypeList = pref.getListCRType();
        // Cleared first so a reused holder does not keep an earlier row's type name.
        viewHolder.typeText.setText("");
        for (CRType cType : crTypeList) {
            if (item.getCrTypeID() == cType.getCrTypeID()) {
                viewHolder.typeText.setText(cType.getName());
                break;
            }
        }

        int statusString, colorRes;
        // Statuses other than NEW, APPROVED and REJECTED show the deleted label in brown.
        if (item.getStatus() == CRStatus.NEW.toInt()) {
            statusString = R.string.pending;
            colorRes = R.color.color_light_brown_text;
        } else if (item.getStatus() == CRStatus.APPROVED.toInt()) {
            statusString = R.string.approved;
            colorRes = R.color.color_primary_green;
        } else if (item.getStatus() == CRStatus.REJECTED.toInt()) {
            statusString = R.string.rejected;
            colorRes = R.color.color_primary_red;
        } else {
            statusString = R.string.deleted;
            colorRes = R.color.color_brown_text;
        }

        viewHolder.statusText.setTextColor(mContext.getResources().getColor(colorRes));
        viewHolder.statusText.setText(statusString);

        // The listener keeps this row's CR and passes it under "CR_KEY" to the detail screen.
        viewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, DetailStaffCRActivity.class);
                intent.putExtra("CR_KEY", item);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Looks up the row's views once per holder so each bind can reuse them.
     */
    private class RequestViewHolder extends RecyclerView.ViewHolder {

        TextView dateText;
        TextView typeText;
        TextView statusText;
        TextView nameText;
        TextView timeText;
        TextView actualTimeText;
        LinearLayout mainLayout;

        public RequestViewHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.date_text);
            typeText = itemView.findViewById(R.id.type_text);
            statusText = itemView.findViewById(R.id.status_text);
            nameText = itemView.findViewById(R.id.name_text);
            timeText = itemView.findViewById(R.id.time_text);
            actualTimeText = itemView.findViewById(R.id.actual_time_text);
            mainLayout = itemView.findViewById(R.id.main_layout);
        }
    }
}
