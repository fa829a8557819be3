/*
 * Keeps a selected date and time and shows them in two TextViews, letting the user change them
 * through Android picker dialogs. The constructor seeds the selection from the current Calendar
 * time and writes both views at once. showDatePickerDialog and showTimePickerDialog open dialogs
 * starting at the stored values; their listeners write the chosen values back into the fields and
 * refresh the matching view. The int setters change the fields without touching the views.
 */
package eltetec.tablas;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

public class TFecha {
    private Context context;
    /**
     * Month is zero based as in Calendar (0 is January); hour is 0 to 23 from HOUR_OF_DAY.
     */
    private int mSelectedYear,mSelectedMonth,mSelectedDay,mSelectedHour,mSelectedMinutes;
    private TextView textViewfecha,textViewhora;

    /**
     * Both TextViews must be non-null, since the constructor writes to them straight away through
     * updateDateUI and updateTimeUI.
     */
    public TFecha(Context context,TextView fecha,TextView hora) {
        this.context=context;
        Calendar calendario = Calendar.getInstance();
        mSelectedYear = calendario.get(Calendar.YEAR);
        mSelectedMonth = calendario.get(Calendar.MONTH);
        mSelectedDay = calendario.get(Calendar.DAY_OF_MONTH);
        mSelectedHour = calendario.get(Calendar.HOUR_OF_DAY);
        mSelectedMinutes = calendario.get(Calendar.MINUTE);
        this.textViewfecha=fecha;
        this.textViewhora=hora;
        updateDateUI();
        updateTimeUI();


    }

    /**
     * Pads month and day to two digits: mSelectedMonth 2 becomes "03" and mSelectedDay 5 becomes
     * "05", so the view shows the year followed by "/03/05".
     */
    public void updateDateUI () {

        String dia;
        // El mes del calendario empieza en 0
        String mesmas=mSelectedMonth+1>9? mSelectedMonth+1+"":"0"+(mSelectedMonth+1);
        // The test "< 10" is the same as the month's "> 9" check with the branches reversed, so
        // days 1 to 9 get a leading zero.
        dia  =mSelectedDay<10?"0"+mSelectedDay+"":mSelectedDay+"";
        textViewfecha.setText(mSelectedYear + "/" + mesmas + "/" +dia);
    }

    /**
     * Always writes 24-hour "HH:mm": hour 7 and minute 4 show "07:04", and hour 19 shows "19:04"
     * even when the dialog was opened in 12-hour mode.
     */
    public void updateTimeUI() {
        String hora,minuto;
        hora=mSelectedHour>9?mSelectedHour+"":"0"+mSelectedHour+"";
        minuto=mSelectedMinutes>9?mSelectedMinutes+"":"0"+mSelectedMinutes;
        textViewhora.setText(hora + ":" + minuto);
    }

    /**
     * Public so other code can reuse it with its own dialog; DatePicker passes a zero-based month,
     * which matches how the field is stored.
     */
    public DatePickerDialog.OnDateSetListener mOnDateSetListener
            = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mSelectedDay = dayOfMonth;
            mSelectedMonth = monthOfYear;
            mSelectedYear = year;
            updateDateUI();
        }
    };

    /**
     * The dialog opens at the stored selection and is already shown when returned, so callers must
     * not call show again.
     */
    public DatePickerDialog showDatePickerDialog() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                context, mOnDateSetListener, mSelectedYear, mSelectedMonth, mSelectedDay);
        datePickerDialog.show();
        return  datePickerDialog;
    }

    /**
     * Updates both time fields before refreshing, so the view and the getters agree after each
     * pick.
     */
    private TimePickerDialog.OnTimeSetListener mOnTimeSetListener
            = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            mSelectedHour = hourOfDay;
            mSelectedMinutes = minute;
            updateTimeUI();
        }
    };

    /**
     * is24h only controls the dialog's own display; the text written to the view is 24-hour
     * whatever is passed.
     */
    public TimePickerDialog showTimePickerDialog(boolean is24h) {
        TimePickerDialog timePickerDialog = new TimePickerDialog(
                context, mOnTimeSetListener,
                mSelectedHour, mSelectedMinutes, is24h);
        timePickerDialog.show();
        return timePickerDialog;
    }


    public int getmSelectedYear() {
        return mSelectedYear;
    }

    /**
     * Changes only the field; call updateDateUI afterwards for the view to show it.
     */
    public void setmSelectedYear(int mSelectedYear) {
        this.mSelectedYear = mSelectedYear;
    }

    public int getmSelectedMonth() {
        return mSelectedMonth;
    }

    public void setmSelectedMonth(int mSelectedMonth) {
        this.mSelectedMonth = mSelectedMonth;
    }

    public int getmSelectedDay() {
        return mSelectedDay;
    }

    public void setmSelectedDay(int mSelectedDay) {
        this.mSelectedDay = mSelectedDay;
    }

    public int getmSelectedHour() {
        return mSelectedHour;
    }

    /**
     * Changes only the field; call updateTimeUI afterwards for the view to show it.
     */
    public void setmSelectedHour(int mSelectedHour) {
        this.mSelectedHour = mSelectedHour;
    }

    public int getmSelectedMinutes() {
        return mSelectedMinutes;
    }

    public void setmSelectedMinutes(int mSelectedMinutes) {
        this.mSelectedMinutes = mSelectedMinutes;
    }

    public TextView getTextViewfecha() {
        return textViewfecha;
    }

    /**
     * Swapping the view does not copy the current date into it until updateDateUI runs.
     */
    public void setTextViewfecha(TextView textViewfecha) {
        this.textViewfecha = textViewfecha;
    }

    public TextView getTextViewhora() {
        return textViewhora;
    }

    public void setTextViewhora(TextView textViewhora) {
        this.textViewhora = textViewhora;
    }
}
