/*
 * Shows a list of symptoms. Each row has a yes/no radio pair and a free-text field, and the row
 * writes the answer and the text straight back into its Symptom object in the list. Each bind
 * first restores the stored answer and text with the listeners detached. It then attaches new
 * listeners tied to the current symptom, so a recycled row never writes into the item it showed
 * before. After each answer change the adapter scans the whole list and tells the registered
 * listener whether any symptom is still NA.
 */
package com.seltevo.portal.adpater;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltevo.portal.R;
import com.seltevo.portal.base.BaseRecyclerViewAdapter;
import com.seltevo.portal.entity.Symptom;

import java.util.ArrayList;

public class SymptomAdapter extends BaseRecyclerViewAdapter {
    /**
     * Holds the caller's own list, not a copy, so answers set here show up in the caller's Symptom
     * objects.
     */
    private ArrayList<Symptom> listSymptom;

    public SymptomAdapter(Context mContext, ArrayList<Symptom> listSymptom) {
        super(mContext);
        this.listSymptom = listSymptom;
    }

    /**
     * Receives true when no symptom in the list has answer NA after a change, and false otherwise.
     */
    public interface OnCheckChangeListener {
        void onCheckChange(boolean isChecked);
    }

    private OnCheckChangeListener onCheckChangeListener;

    public void setOnCheckChangeListener(OnCheckChangeListener onCheckChangeListener) {
        this.onCheckChangeListener = onCheckChangeListener;
    }

    @Override
    public int getItemCount() {
        return listSymptom.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_symptom, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Symptom symptom = listSymptom.get(position);
        viewHolder.txtContent.setText(symptom.getContentSymptom());
        viewHolder.setBackgroundButton(symptom);
        // Setting a button checked fires the group's listener, so the old listener is cleared
        // first. Otherwise restoring the state would write into the symptom this recycled row
        // showed before.
        viewHolder.radioGroup.setOnCheckedChangeListener(null);
        if (symptom.getAnswer()==Symptom.YES){
            viewHolder.btnYes.setChecked(true);
        }else if (symptom.getAnswer()==Symptom.NO){
            viewHolder.btnNo.setChecked(true);
        }else {
            viewHolder.btnYes.setChecked(false);
            viewHolder.btnNo.setChecked(false);
        }
        // Any checked id other than btn_yes is recorded as NO.
        viewHolder.radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            boolean isChecked = true;
            if (checkedId == R.id.btn_yes) {
                symptom.setAnswer(Symptom.YES);
            } else {
                symptom.setAnswer(Symptom.NO);
            }
            viewHolder.setBackgroundButton(symptom);
            // Rescans every symptom on each change. For example, answers YES, NO, NA give false,
            // and answering the third one then gives true.
            for (int i=0; i<listSymptom.size(); i++){
                if (listSymptom.get(i).getAnswer()==Symptom.NA){
                    isChecked = false;
                    break;
                }
            }
            // The listener is optional, and nothing is reported when none is set.
            if (onCheckChangeListener != null) {
                onCheckChangeListener.onCheckChange(isChecked);
            }
        });
        // As with the radio group, the recycled row's watcher is detached and the field shows the
        // newly bound symptom's own text.
        viewHolder.edt.removeTextChangedListener(viewHolder.watcher);
        viewHolder.edt.setText(symptom.getOtherSymptom());
        // Attached after setText so that restoring the text is not written back. It is kept in the
        // holder so the next bind can remove exactly this watcher.
        viewHolder.edt.addTextChangedListener(viewHolder.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Saves the full text on every edit, so the symptom always holds what the field
                // shows.
                symptom.setOtherSymptom(s.toString());
            }
        });
    }

    /**
     * Caches the row's views. It also keeps the currently attached TextWatcher so a rebind can
     * detach it.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtContent;
        RadioGroup radioGroup;
        RadioButton btnYes;
        RadioButton btnNo;
        EditText edt;
        TextWatcher watcher;

        public ViewHolder(View itemView) {
            super(itemView);
            txtContent = itemView.findViewById(R.id.txt_content);
            radioGroup = itemView.findViewById(R.id.radio_group);
            btnYes = itemView.findViewById(R.id.btn_yes);
            btnNo = itemView.findViewById(R.id.btn_no);
            edt = itemView.findViewById(R.id.edt);
        }

        /**
         * Only YES or NO highlights a button; any other answer leaves both unselected.
         */
        private void setBackgroundButton(Symptom symptom) {
            if (symptom.getAnswer() == Symptom.YES) {
                btnYes.setBackgroundResource(R.drawable.bg_btn_selected);
                btnNo.setBackgroundResource(R.drawable.bg_btn_unselected);
            } else if(symptom.getAnswer() == Symptom.NO) {
                btnYes.setBackgroundResource(R.drawable.bg_btn_unselected);
                btnNo.setBackgroundResource(R.drawable.bg_btn_selected);
            }else {
                btnYes.setBackgroundResource(R.drawable.bg_btn_unselected);
                btnNo.setBackgroundResource(R.drawable.bg_btn_unselected);
            }
        }
    }
}
