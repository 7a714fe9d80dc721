/*
 * Lists change requests, one row per CR in the list passed in, showing the from date, the type
 * name and a coloured status label. Each bind looks up the type name in the list read from pref
 * and maps the status to a label and colour in the same way as the detail adapter. Tapping a row
 * opens DetailMyCRActivity with that CR.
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
import com.seltevo.portal.activity.cr.DetailMyCRActivity;
import com.seltevo.portal.base.BaseRecyclerViewAdapter;
import com.seltevo.portal.entity.CR;
import com.seltevo.portal.entity.CRType;
import com.seltevo.portal.enums.CRStatus;
import com.seltevo.portal.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class MyCRAdapter extends BaseRecyclerViewAdapter {
    /**
     * The caller's list, held by reference; the caller must notify the adapter after changing it.
     */
    private ArrayList<CR> listCR;

    public MyCRAdapter(Context context, ArrayList<CR> mListCR) {
        super(context);
        this.listCR = mListCR;
    }

    @Override
    public int getItemCount() {
        return listCR.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_my_cr, parent, false);
        return new RequestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        RequestViewHolder viewHolder = (RequestViewHolder) holder;

        final CR item = listCR.get(position);

        // Only the date of the from timestamp is shown here, as day/month/year, with no time.
        String fromDate = DateUtils.convertTimeStampToString(item.getFromDateTime(), "dd/MM/yyyy");
        viewHolder.dateText.setText(fromDate);

        // The type list is fetched on every bind. The first type whose ID matches supplies the
        // name; with no match the text is empty.
        List<CRType> crTypeList = pref.getListCRType();
        // Clearing first matters because holders are reused and would otherwise keep an earlier
        // row's type name.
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

        // The lambda captures this row's CR, so a tap opens the detail screen for the item bound
        // here, passed under "CR_KEY".
        viewHolder.mainLayout.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, DetailMyCRActivity.class);
            intent.putExtra("CR_KEY", item);
            mContext.startActivity(intent);
        });
    }

    /**
     * Looks up the row's views once per holder so each bind can reuse them.
     */
    private class RequestViewHolder extends RecyclerView.ViewHolder {

        TextView dateText;
        TextView typeText;
        TextView statusText;
        LinearLayout mainLayout;

        public RequestViewHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.date_text);
            typeText = itemView.findViewById(R.id.type_text);
            statusText = itemView.findViewById(R.id.status_text);
            mainLayout = itemView.findViewById(R.id.main_layout);
        }
    }
}
