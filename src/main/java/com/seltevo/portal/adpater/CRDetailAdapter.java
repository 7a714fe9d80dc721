/*
 * Shows one change request as a fixed list of title and content rows, with each adapter position
 * mapped to one field of the CR. There are 8 rows, or 9 when the CR is rejected so a reject-reason
 * row follows the status; with no CR there are none. Binding goes through shared helpers that set
 * the text and reset its colour, format times, map the status to a label and colour, and look up
 * the type name in the list read once in the constructor. updateCR swaps the CR and redraws all
 * rows, and StaffCRDetailAdapter reuses these fields and helpers with its own positions.
 */
package com.seltevo.portal.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltevo.portal.R;
import com.seltevo.portal.base.BaseRecyclerViewAdapter;
import com.seltevo.portal.entity.CR;
import com.seltevo.portal.entity.CRType;
import com.seltevo.portal.entity.SubCRType;
import com.seltevo.portal.enums.CRStatus;
import com.seltevo.portal.utils.DateUtils;

import java.util.List;

public class CRDetailAdapter extends BaseRecyclerViewAdapter {
    /**
     * Package-visible so StaffCRDetailAdapter can read it; while null, getItemCount returns 0 and
     * no row is bound.
     */
    CR mCR;
    List<CRType> crTypeList;

    public CRDetailAdapter(Context context, CR cr){
        super(context);
        this.mCR = cr;
        // Read once here and reused by setCRTypeName on every bind.
        crTypeList = pref.getListCRType();
    }

    @Override
    public int getItemCount() {
        if(mCR == null){
            return 0;
        }
        // Positions 0 to 7 are always present; only a REJECTED status adds position 8, the reject
        // reason.
        return mCR.getStatus() == CRStatus.REJECTED.toInt() ? 9 : 8;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_cr_detail, parent, false);
        return new RequestDetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        RequestDetailViewHolder viewHolder = (RequestDetailViewHolder) holder;

        // Positions must stay in step with getItemCount: a position with no case here would keep
        // the reused holder's old text.
        switch (position){
            case 0:
                viewHolder.titleText.setText(R.string.date_create);
                setContentText(DateUtils.convertTimeStampToString(mCR.getFromDateTime(), "dd/MM/yyyy"), viewHolder.contentText);
                break;

            case 1:
                viewHolder.titleText.setText(R.string.type);
                setCRTypeName(viewHolder.contentText);
                break;

            case 2:
                viewHolder.titleText.setText(R.string.reason);
                setContentText(mCR.getReason(), viewHolder.contentText);
                break;

            case 3:
                viewHolder.titleText.setText(R.string.from);
                setContentTimeDateText(mCR.getFromDateTime(), viewHolder.contentText);
                break;

            case 4:
                viewHolder.titleText.setText(R.string.to);
                setContentTimeDateText(mCR.getToDateTime(), viewHolder.contentText);
                break;

            case 5:
                viewHolder.titleText.setText(R.string.actual_from);
                // Actual times of zero or less count as not recorded and show an empty text.
                if(mCR.getActualFromDateTime() > 0) {
                    setContentTimeDateText(mCR.getActualFromDateTime(), viewHolder.contentText);
                } else {
                    setContentText("", viewHolder.contentText);
                }
                break;

            case 6:
                viewHolder.titleText.setText(R.string.actual_to);
                if(mCR.getActualToDateTime() > 0) {
                    setContentTimeDateText(mCR.getActualToDateTime(), viewHolder.contentText);
                } else {
                    setContentText("", viewHolder.contentText);
                }
                break;

            case 7:
                viewHolder.titleText.setText(R.string.status);
                setStatusText(viewHolder.contentText);
                break;

            case 8:
                viewHolder.titleText.setText(R.string.reject_reason);
                setContentText(mCR.getRejectReason(), viewHolder.contentText);
                break;
        }
    }

    void setContentText(String content, TextView contentText){
        // The colour is reset to primary on each use because the status row tints the same reused
        // TextView.
        contentText.setTextColor(mContext.getResources().getColor(R.color.color_text_primary));
        contentText.setText(content);
    }

    void setContentTimeDateText(long timeStamp, TextView contentText){
        // The time part is always shown; only the CR type decides whether a date follows it.
        String timeStr = DateUtils.convertTimeStampToString(timeStamp, "HH:mm");

        contentText.setTextColor(mContext.getResources().getColor(R.color.color_text_primary));

        // CR types 7 and 8 also show the date next to the time
        if(CRType.DAY_OFF_ID != mCR.getCrTypeID() && CRType.LEAVE_OF_ABSENCE_ID != mCR.getCrTypeID()){
            contentText.setText(timeStr);
        } else {
            // For those types the text reads as time, " - ", then the full day/month/year date.
            String dateStr = DateUtils.convertTimeStampToString(timeStamp, "dd/MM/yyyy");
            contentText.setText(timeStr + " - " + dateStr);
        }
    }

    void setStatusText(TextView contentText){
        int statusString, colorRes;
        // Any status other than NEW, APPROVED or REJECTED falls through to the deleted label and
        // brown colour.
        if(mCR.getStatus() == CRStatus.NEW.toInt()){
            statusString = R.string.pending;
            colorRes = R.color.color_light_brown_text;
        } else if(mCR.getStatus() == CRStatus.APPROVED.toInt()){
            statusString = R.string.approved;
            colorRes = R.color.color_primary_green;
        } else if(mCR.getStatus() == CRStatus.REJECTED.toInt()){
            statusString = R.string.rejected;
            colorRes = R.color.color_primary_red;
        } else {
            statusString = R.string.deleted;
            colorRes = R.color.color_brown_text;
        }
        contentText.setTextColor(mContext.getResources().getColor(colorRes));
        contentText.setText(statusString);
    }

    void setCRTypeName(TextView contentText){
        StringBuilder sb = new StringBuilder();
        contentText.setTextColor(mContext.getResources().getColor(R.color.color_text_primary));
        // Stops at the first type with a matching ID; with no match the builder stays empty and
        // the text is cleared.
        for (CRType crType: crTypeList){
            if(mCR.getCrTypeID() == crType.getCrTypeID()){
                sb.append(crType.getName());
                // A sub type is looked up only for IDs above zero and is added on a second line
                // under the type name; an unknown sub ID leaves just the type name.
                if(mCR.getSubCRTypeID() > 0){
                    SubCRType subCRType = crType.getSubCRTypeByID(mCR.getSubCRTypeID());
                    if(subCRType != null){
                        sb.append("\n");
                        sb.append(subCRType.getName());
                    }
                }
                break;
            }
        }
        contentText.setText(sb);
    }

    /**
     * notifyDataSetChanged also re-reads getItemCount, so a change to or from REJECTED adds or
     * drops the reject-reason row.
     */
    public void updateCR(CR cr){
        this.mCR = cr;
        notifyDataSetChanged();
    }

    /**
     * Package-visible so the subclass can cast holders from the shared layout to it.
     */
    class RequestDetailViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView contentText;

        RequestDetailViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.title_text);
            contentText = itemView.findViewById(R.id.content_text);
        }
    }
}
