// Stand-in for the host platform's time range field (kd.bos.form.field): start/end model fields hold seconds of day.
package kd.bos.form.field;

public class TimeRangeEdit extends DateRangeEdit {

    public TimeRangeEdit(String key, String startDateFieldKey, String endDateFieldKey) {
        super(key, startDateFieldKey, endDateFieldKey);
    }
}
