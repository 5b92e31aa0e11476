/*
 * Lets the user pick a medicine from the database for a MedicationPlanModel and filters the list
 * as they type. Two cursors are kept for the same key, one from findMedicationsMathFront and one
 * from findMedications. MedicineAdapter presents them as one list, with the first cursor's rows
 * before the second's. Each text change closes both cursors and queries again. A row click writes
 * the medicine's label into the caller's EditText, stores a BaseMedicine built from that row in
 * the model and navigates back.
 */
package com.elnevan.patient.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevan.patient.DfthMonitorApplication;
import com.elnevan.patient.activity.R;
import com.elnevan.patient.api.BaseMedicine;
import com.elnevan.patient.api.MedicationPlanModel;
import com.elnevan.patient.command.CommandManager;
import com.elnevan.patient.db.BaseMedicineBuilder;
import com.elnevan.patient.db.DataBaseImpl;

@SuppressLint("ValidFragment")
public class MedicineListFragment extends BaseFragment implements OnItemClickListener,TextWatcher{
    private Cursor cursor;
    private Cursor cursor1;
    private EditText currentName;
    private EditText medicineName;//药品名称
    private ListView mListView;
    /**
     * Trimmed text of the caller's field when the fragment opened; a row whose label equals it
     * gets the check icon.
     */
    private String origalText;
    private MedicineAdapter adapter;
    private DataBaseImpl dataBase;
    private MedicationPlanModel model;

    public MedicineListFragment(EditText text, MedicationPlanModel model){
        medicineName = text;
        this.model = model;
        mStatus = 4294967312L;
        mName = DfthMonitorApplication.getStringRes(R.string.medicine_select);
        dataBase = DataBaseImpl.getDatabase();
        origalText = text.getText().toString().trim();
        // Both queries run with an empty key here, so the cursors exist before the view is built
        // and the adapter can count them.
        cursor = dataBase.findMedicationsMathFront("");
        cursor1 = dataBase.findMedications("");
    }

    @Override
    protected View onChildCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.city_list, null);
        mListView = (ListView)view.findViewById(R.id.city_list);
        mListView.setOnItemClickListener(this);
        currentName = (EditText)view.findViewById(R.id.medicine_name);
        currentName.setVisibility(View.VISIBLE);
        currentName.addTextChangedListener(this);
        adapter = new MedicineAdapter();
        mListView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem returns a shared cursor already moved to the row, so every column must be read
        // from it before anything else moves it.
        Cursor cursor = (Cursor) adapter.getItem(position);

        String name = cursor.getString(cursor.getColumnIndex("name"));
        String aliase = cursor.getString(cursor.getColumnIndex("aliase"));

        // The label is the alias followed by the name in parentheses, e.g. alias X and name Y give
        // X(Y). An empty alias, or the literal text null, falls back to the plain name.
        if(aliase != null && !aliase.equals("") && !aliase.equals("null")){
        	String name_cn = cursor.getString(cursor.getColumnIndex("name"));
            medicineName.setText(aliase +("".equals(name_cn) ? "" : "("+name_cn+")" ));
            Editable ea = medicineName.getText();
            medicineName.setSelection(ea.length());
        }else{
        	medicineName.setText(name);
        	Editable ea = medicineName.getText();
            medicineName.setSelection(ea.length());
        }

        // Built from the same cursor, which is still positioned at the clicked row.
        BaseMedicine medicine = new BaseMedicineBuilder().build(cursor);
        model.setBaseMedicine(medicine);
       CommandManager.getInstance().back();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The key is read from the filter field and trimmed rather than taken from s.
        String key = currentName.getText().toString().trim();
        // release the previous query results before replacing them
        if(cursor != null){
            cursor.close();
        }
        if(cursor1 != null){
            cursor1.close();
        }
        cursor = dataBase.findMedicationsMathFront(key);
        cursor1 = dataBase.findMedications(key);
        // notifyDataSetInvalidated makes the list drop its rows and ask the adapter again, which
        // now counts the new cursors.
        adapter.notifyDataSetInvalidated();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onDestroy() {
        disappearKeyboard(medicineName);
        // Detaching the adapter before the cursors are closed keeps the list from reading rows of
        // a closed cursor.
        mListView.setAdapter(null);
        super.onDestroy();
        if(cursor != null){
            cursor.close();
        }
        if(cursor1 != null){
            cursor1.close();
        }
    }

    public void disappearKeyboard(View v){
        // Hides the soft keyboard for the caller's field, using that view's window token.
        InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    private class MedicineAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            int count = 0;
            // A null or closed cursor counts as zero rows; 3 rows from cursor and 5 from cursor1
            // give 8.
            if(cursor != null && !cursor.isClosed()){
                count = count + cursor.getCount();
            }

            if(cursor1 != null && !cursor1.isClosed()){
                count = count + cursor1.getCount();
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Positions past the first cursor map into the second: with 3 rows in cursor, position
            // 4 is row 1 of cursor1. Both cursors must be open here.
            if(position >= cursor.getCount()){
                cursor1.moveToPosition(position - cursor.getCount());
                return cursor1;
            }else{
                cursor.moveToPosition(position);
                return cursor;
            }
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View item, ViewGroup parent) {
            if(item == null){
                item = View.inflate(getActivity(), R.layout.medication_plan_choose_item, null);
            }
            TextView nameTextView = (TextView)item.findViewById(R.id.medicine_item_text);
            ImageView imageView = (ImageView)item.findViewById(R.id.medicine_item_image);

            Cursor cursor = (Cursor)getItem(position);
            final String aliase = cursor.getString(cursor.getColumnIndex("aliase"));
            final String name = cursor.getString(cursor.getColumnIndex("name"));
            nameTextView.setVisibility(View.VISIBLE);

            // A row with neither a name nor a usable alias keeps its view but hides its text.
            if((name == null || name.equals("")) && ( aliase == null || aliase.equals("") || aliase.equals("null"))){
                nameTextView.setVisibility(View.GONE);
            }else{
                // Same label rule as onItemClick, so the row picked earlier shows the exact text
                // that was written into the field and matches origalText.
                if(aliase != null && !aliase.equals("") && !aliase.equals("null")){
                    String name_cn = cursor.getString(cursor.getColumnIndex("name"));
                    nameTextView.setText(aliase +("".equals(name_cn) ? "" : "("+name_cn+")" ));
                }else{
                    nameTextView.setText(name);
                }
            }
            if(origalText.equals(nameTextView.getText().toString().trim())){
                imageView.setVisibility(View.VISIBLE);
            }else{
                imageView.setVisibility(View.GONE);
            }
            return item;
        }
    }
}
