/*
 * Shows one change request in the same title and content rows as CRDetailAdapter, with an extra
 * requester row at position 0 that shifts every other row down by one. The inherited CR field,
 * item layout and formatting helpers do the work, so only the row count and the mapping from
 * position to field change here.
 */
package com.seltevo.portal.adpater;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.seltevo.portal.R;
import com.seltevo.portal.entity.CR;
import com.seltevo.portal.enums.CRStatus;
import com.seltevo.portal.utils.DateUtils;

public class StaffCRDetailAdapter extends CRDetailAdapter {
    public StaffCRDetailAdapter(Context context, CR mCR) {
        super(context, mCR);
    }

    @Override
    public int getItemCount() {
        if (mCR == null) {
            return 0;
        }
        // Each count is one more than the parent's: 9 rows, or 10 when REJECTED so the reject
        // reason sits at position 9.
        return mCR.getStatus() == CRStatus.REJECTED.toInt() ? 10 : 9;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Delegates to the parent so both adapters inflate the same item layout and holder type,
        // which the cast in onBindViewHolder relies on.
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        RequestDetailViewHolder viewHolder = (RequestDetailViewHolder) holder;

        // Case n here binds the field the parent binds at n - 1, e.g. status is at 8 here and at 7
        // there.
        switch (position) {
            case 0:
                viewHolder.titleText.setText(R.string.requester);
                // The CR must carry an employee, as its name is read without a null check.
                setContentText(mCR.getEmployee().getEmployeeName(), viewHolder.contentText);
                break;

            case 1:
                viewHolder.titleText.setText(R.string.date_create);
                setContentText(DateUtils.convertTimeStampToString(mCR.getFromDateTime(), "dd/MM/yyyy"), viewHolder.contentText);
                break;

            case 2:
                viewHolder.titleText.setText(R.string.type);
                setCRTypeName(viewHolder.contentText);
                break;

            case 3:
                viewHolder.titleText.setText(R.string.reason);
                setContentText(mCR.getReason(), viewHolder.contentText);
                break;

            case 4:
                viewHolder.titleText.setText(R.string.from);
                setContentTimeDateText(mCR.getFromDateTime(), viewHolder.contentText);
                break;

            case 5:
                viewHolder.titleText.setText(R.string.to);
                setContentTimeDateText(mCR.getToDateTime(), viewHolder.contentText);
                break;

            case 6:
                viewHolder.titleText.setText(R.string.actual_from);
                // Actual times of zero or less show an empty text, as in the parent.
                if (mCR.getActualFromDateTime() > 0) {
                    // As in the parent, the time is followed by the date only for the day-off and
                    // leave types.
                    setContentTimeDateText(mCR.getActualFromDateTime(), viewHolder.contentText);
                } else {
                    setContentText("", viewHolder.contentText);
                }
                break;

            case 7:
                viewHolder.titleText.setText(R.string.actual_to);
                if (mCR.getActualToDateTime() > 0) {
                    setContentTimeDateText(mCR.getActualToDateTime(), viewHolder.contentText);
                } else {
                    setContentText("", viewHolder.contentText);
                }
                break;

            case 8:
                viewHolder.titleText.setText(R.string.status);
                setStatusText(viewHolder.contentText);
                break;

            case 9:
                viewHolder.titleText.setText(R.string.reject_reason);
                setContentText(mCR.getRejectReason(), viewHolder.contentText);
                break;
        }
    }
}
