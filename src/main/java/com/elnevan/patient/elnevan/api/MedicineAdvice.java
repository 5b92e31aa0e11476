/*
 * Medication advice built from a JSON "plan" array, where each element becomes a Medicine entry
 * with a name, a begin, an end and raw time_json text. Medicine.toString turns that text into
 * display lines of hour and dose.
 */
package com.elnevan.patient.elnevan.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedicineAdvice extends BaseAdvice implements Serializable {
    private static final long serialVersionUID = -2688343297930128016L;

    /**
     * Non-static inner class, so each Medicine needs an enclosing MedicineAdvice and is serialized
     * together with it.
     */
    public class Medicine implements Serializable {
        private String mName;// 药名
        private String mDose;// 每次用量
        private int mPer; // 每天 用药次数
        private long begin;
        private long end;// 服药结束时间
        private String timeJson;
        public Medicine(String name, String dose, int per) {
            this.mName = name;
            this.mDose = dose;
            this.mPer = per;
        }

        /**
         * begin, end and name are required. Dose and the per-day count are not read from JSON and
         * are set to empty and 0, and time_json defaults to an empty string.
         */
        public Medicine(JSONObject jsonObject) throws JSONException {
            begin = jsonObject.getLong("begin");
            end = jsonObject.getLong("end");
            mName = jsonObject.getString("name");
            mDose = "";
            mPer = 0;
            timeJson = jsonObject.optString("time_json");
        }

        public String getmName() {
            return mName;
        }

        public void setmName(String mName) {
            this.mName = mName;
        }

        public String getmDose() {
            return mDose;
        }

        public void setmDose(String mDose) {
            this.mDose = mDose;
        }

        public int getmPer() {
            return mPer;
        }

        public void setmPer(int mPer) {
            this.mPer = mPer;
        }

        public long getBegin() {
            return begin;
        }

        public void setBegin(long begin) {
            this.begin = begin;
        }

        public long getEnd() {
            return end;
        }

        public void setEnd(long end) {
            this.end = end;
        }

        public String getTimeJson() {
            return timeJson;
        }

        public void setTimeJson(String timeJson) {
            this.timeJson = timeJson;
        }

        @Override
        public String toString() {
            // Expects time_json as comma-separated "time dose" pairs split on a space. For
            // example, "08:00 1片,20:00 2片" gives the lines 时间:08点 … 剂量:1片 and 时间:20点 … 剂量:2片;
            // entries without a space are skipped.
            String result = "";
            try {
                StringBuilder str = new StringBuilder();
                str.append("药名:").append(getmName()).append('\n');
                String[] jsons = getTimeJson().split(",");
                for (String time : jsons) {
                    String[] subS = time.split(" ");
                    if (subS.length>1)
                        str.append("时间:").append(toIntegral(subS[0])).append("\t\t\t\t").append("剂量:").append(subS[1]).append("\t\n");
                }
                str.append("\r\n");
                String s = str.toString();
                // After the CR LF is appended, dropping the last character removes the final LF,
                // so the text ends in a newline followed by CR.
                result = s.substring(0, s.length() - 1);
            } catch (Exception e) {
            }
            // Any exception, such as a null time_json from the name-dose constructor or a time
            // shorter than two characters, yields an empty string.
            return result;
        }

        private String toIntegral(String time){
            // Keeps only the first two characters as the hour, so "08:30" shows as "08点" and the
            // minutes are dropped.
            return time.substring(0, 2) + "点";
        }
    }

    private List<Medicine> mMedicines = new ArrayList<Medicine>();

    public MedicineAdvice(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        // plan is required; getJSONArray throws when it is missing or is not an array.
        JSONArray array = jsonObject.getJSONArray("plan");
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            // Each plan entry overwrites mType, so after the loop it holds the last entry's type;
            // with an empty plan it keeps the value set by the super constructor.
            mType = o.getInt("type");
            Medicine m = new Medicine(o);
            mMedicines.add(m);
        }
    }

    public List<Medicine> getmMedicines() {
        return mMedicines;
    }

    public void setmMedicines(List<Medicine> mMedicines) {
        this.mMedicines = mMedicines;
    }

    @Override
    public String toString() {
        // BaseAdvice has no toString of its own, so this returns Object's class-name-and-hash
        // text, not the medicines.
        return super.toString();
    }
}
