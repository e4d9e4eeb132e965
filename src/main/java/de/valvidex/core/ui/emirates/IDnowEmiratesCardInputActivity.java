/*
 * Screen for editing a card number and two dates held in the shared session store singleton. On
 * start the fields are filled from the store, tapping a date field opens a picker that writes the
 * chosen day into that field, and Save writes the non-empty fields back and closes the screen. The
 * two static helpers convert dates between the stored and shown formats in both directions.
 */
package de.valvidex.core.ui.emirates;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import de.valvidex.core.dto.IDnowSessionStore;
import de.valvidex.render.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Lets the Emirates ID card number, birth date and expiration date be entered by hand.
 */
public class IDnowEmiratesCardInputActivity extends AppCompatActivity {
    private EditText cardNumberInput;
    private EditText birthDateInput;
    private EditText expirationDateInput;
    private Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.idnow_activity_emirates_card_input);

        cardNumberInput = findViewById(R.id.input_card_no);
        birthDateInput = findViewById(R.id.input_date_of_birth);
        expirationDateInput = findViewById(R.id.input_expiration_date);
        saveButton = findViewById(R.id.btn_save);

        // The card number is kept in the store's emiratesCardNumber field, the birth date in emiratesBirthDate and the
        // expiration date in emiratesExpiryDate. The dates are stored as yyMMdd and shown as dd/MM/yyyy.
        cardNumberInput.setText(IDnowSessionStore.getInstance().emiratesCardNumber);
        birthDateInput.setText(IDnowEmiratesCardInputActivity.toDisplayDate(IDnowSessionStore.getInstance().emiratesBirthDate));
        expirationDateInput.setText(IDnowEmiratesCardInputActivity.toDisplayDate(IDnowSessionStore.getInstance().emiratesExpiryDate));
        // Empty fields are skipped, so clearing a field keeps the old stored value. A date text
        // that fails to parse is stored as an empty string, because toCardDate returns "" on
        // failure.
        saveButton.setOnClickListener(v -> {
            if (!cardNumberInput.getText().toString().isEmpty()) { IDnowSessionStore.getInstance().setEmiratesCardNumber(cardNumberInput.getText().toString()); }
            if (!birthDateInput.getText().toString().isEmpty()) { IDnowSessionStore.getInstance().setEmiratesBirthDate(IDnowEmiratesCardInputActivity.toCardDate(birthDateInput.getText().toString())); }
            if (!expirationDateInput.getText().toString().isEmpty()) { IDnowSessionStore.getInstance().setEmiratesExpiryDate(IDnowEmiratesCardInputActivity.toCardDate(expirationDateInput.getText().toString())); }

            finish();
        });

        // The tag given to show() is also how onDateSet finds the target field when dateField is
        // null.
        birthDateInput.setOnClickListener(v -> {
            DatePickerFragment datePicker = new DatePickerFragment();
            datePicker.dateField = birthDateInput;
            datePicker.show(getSupportFragmentManager(), "birthDatePicker");
        });
        expirationDateInput.setOnClickListener(v -> {
            DatePickerFragment datePicker = new DatePickerFragment();
            datePicker.dateField = expirationDateInput;
            datePicker.show(getSupportFragmentManager(), "expDatePicker");
        });
    }

    /**
     * dateField is assigned directly, not through fragment arguments, so a fragment the system
     * recreates starts with it null.
     */
    public static final class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        EditText dateField = null;

        @Override
        public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // The picker's month is zero-based, so month 2 becomes "03". The day is not padded: 5
            // March 2024 gives "5/03/2024", which the dd pattern in toCardDate still parses.
            String monthAsString = (month +1 < 10 ? "0" : "") + (month + 1);
            String dateAsString = dayOfMonth + "/" + monthAsString + "/" + year;
            EditText field = dateField;
            if (field == null) {
                // Any tag other than "birthDatePicker" targets the expiration field.
                field = requireActivity().findViewById("birthDatePicker".equals(getTag()) ? R.id.input_date_of_birth : R.id.input_expiration_date);
            }
            field.setText(dateAsString);
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            // The dialog always opens at today's date, not at the date already in the field.
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(requireActivity(), this, year, month, day);
        }
    }

    /**
     * Parses the shown form and reformats it with a two-digit year, e.g. "05/03/2024" gives
     * "240305". Parse failures and thrown exceptions give "". Both formats use the default locale
     * and time zone.
     */
    private static String toCardDate(String date) {
        try {
            SimpleDateFormat dtf = new SimpleDateFormat("dd/MM/yyyy");
            SimpleDateFormat tf = new SimpleDateFormat("yyMMdd");
            final Date d = dtf.parse(date);
            if (d != null) {
                return tf.format(d);
            }
        } catch (Exception e) {
            // ignore
        }

        return "";
    }

    /**
     * The reverse of toCardDate, e.g. "240305" gives "05/03/2024". SimpleDateFormat places a
     * two-digit year within 80 years before to 20 years after now, so "850101" gives a year of
     * 1985. A null or empty input gives "".
     */
    private static String toDisplayDate(String date) {
        try {
            SimpleDateFormat dtf = new SimpleDateFormat("dd/MM/yyyy");
            SimpleDateFormat tf = new SimpleDateFormat("yyMMdd");
            final Date d = tf.parse(date);
            if (d != null) {
                return dtf.format(d);
            }
        } catch (Exception e) {
            // ignore
        }

        return "";
    }
}
