/*
 * Shows a date picker in an AlertDialog for one EditText. The picker starts at the date already in
 * the field, parsed with the shared yyyy-MM-dd format, or at today when the text can't be parsed.
 * Confirming writes the chosen date back in that same format. The activity supplies the layout
 * inflater and hosts the dialog.
 */
package cn.com.norvivel.oneyear.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import cn.com.norvivel.oneyear.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期选择框：选中的日期以 yyyy-MM-dd 写入输入框
 */
public class DateTimePickDialog {
    private final Activity activity;
    private final EditText editText;
    /**
     * One formatter serves both for parsing the field and for writing the result, so the text
     * round-trips in the same form.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    public DateTimePickDialog(Activity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    /**
     * 弹出日期选择框，初始日期为输入框中已有的日期，没有时为今天
     */
    public void dateTimePicKDialog() {
        View view = activity.getLayoutInflater().inflate(R.layout.common_datetime, null);
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datepicker);
        Calendar calendar = Calendar.getInstance();
        try {
            // An empty or malformed field throws ParseException, which leaves the calendar at the
            // current date.
            calendar.setTime(format.parse(editText.getText().toString()));
        } catch (ParseException e) {
            // 输入框为空，使用今天
        }
        // Calendar months and DatePicker months are both zero-based, so they pass straight
        // through. The null listener means picker changes aren't reported until confirm.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);
        new AlertDialog.Builder(activity)
                .setView(view)
                .setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts from now and overwrites year, month and day. The leftover time of
                        // day never shows, because the format has no time fields.
                        Calendar chosen = Calendar.getInstance();
                        chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                        editText.setText(format.format(chosen.getTime()));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
