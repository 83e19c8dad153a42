/*
 * Builds an AlertDialog holding two NumberPickers side by side: one for English month names and
 * one for the years from ten years back up to the current year. build creates both pickers and the
 * dialog, so it must run before show or either getter. The getters read the pickers' current
 * values at the moment they are called.
 */
package cdac.org.staffattendance;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class MonthYearPicker {

    /**
     * getMonths returns 13 entries; copyOf keeps the first 12 so the array matches the picker
     * range 0 to 11. Locale.ENGLISH fixes English names whatever the device locale is.
     */
    private static final String[] PICKER_DISPLAY_MONTHS_NAMES =
            Arrays.copyOf(new DateFormatSymbols(Locale.ENGLISH).getMonths(), 12);
    /**
     * If the current year is Y, the year picker runs from Y-10 to Y, which gives eleven choices.
     */
    private static final int YEARS_BACK = 10;

    private Activity activity;
    private AlertDialog pickerDialog;
    NumberPicker monthNumberPicker, yearNumberPicker;

    public MonthYearPicker(Activity activity) {
        this.activity = activity;
    }

    //Builds the dialog, the current month and year selected
    public void build(DialogInterface.OnClickListener positiveButtonListener,
                      DialogInterface.OnClickListener negativeButtonListener) {
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);

        monthNumberPicker = new NumberPicker(activity);
        monthNumberPicker.setMinValue(0);
        monthNumberPicker.setMaxValue(11);
        monthNumberPicker.setDisplayedValues(PICKER_DISPLAY_MONTHS_NAMES);
        // Calendar.MONTH is zero-based, which matches the picker's 0 to 11 values and the array
        // index.
        monthNumberPicker.setValue(calendar.get(Calendar.MONTH));

        yearNumberPicker = new NumberPicker(activity);
        yearNumberPicker.setMinValue(currentYear - YEARS_BACK);
        yearNumberPicker.setMaxValue(currentYear);
        yearNumberPicker.setValue(currentYear);

        // A LinearLayout is horizontal by default, so the two pickers sit side by side.
        LinearLayout layout = new LinearLayout(activity);
        layout.addView(monthNumberPicker);
        layout.addView(yearNumberPicker);

        pickerDialog = new AlertDialog.Builder(activity)
                .setTitle("Select Month & Year")
                .setView(layout)
                .setPositiveButton("OK", positiveButtonListener)
                .setNegativeButton("Cancel", negativeButtonListener)
                .create();
    }

    public void show() {
        pickerDialog.show();
    }

    public String getSelectedMonthName() {
        // Returns the month name, not its number: picker value 0 gives January.
        return PICKER_DISPLAY_MONTHS_NAMES[monthNumberPicker.getValue()];
    }

    public int getSelectedYear() {
        return yearNumberPicker.getValue();
    }
}
