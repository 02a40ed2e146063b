/*
 * Static helpers shared across screens: date parsing and formatting that follow the stored
 * language, amount arithmetic and formatting in Danish or English number style, image compression,
 * toasts, keyboard control and building an expense posting. Several helpers read static context
 * fields. registerActivity must set appContext before setLocale runs or the amount helpers show an
 * error toast. currentActivity must be set before setSoftInputState(null) runs. The three amount
 * helpers share one path: strip grouping for the active style, parse with Double, compute,
 * reformat with a locale DecimalFormat to two decimals, then pass the result through
 * normalizeAmount.
 */
package app.expense;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import dk.garnonor.navidocexpense.activities.SearchActivity;

import app.events.DecimalSeparatorFilter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.api.PostingField;

public class ExpenseUtils {

    public static int sdkVersion = android.os.Build.VERSION.SDK_INT;
    /**
     * Read by ExpenseTypeList for string resources and by setSoftInputState when it is given null.
     */
    public static Activity currentActivity;
    public static Activity messageActivity;
    public static Context appContext;
    public static String deviceName = android.os.Build.BRAND +  " " +android.os.Build.MODEL;
    public static SearchActivity searchActivity = null;

    /**
     * The date and time are joined with no gap, so "HH:mm" is appended straight after the
     * four-digit year of the language's date pattern. A parse failure returns null.
     */
    public static Date parseDateTime(String date, String time) {
        String separator = PreferenceStore.getInstance().getPreference(
                "pref_lang").contains("Eng") ? "MM/dd/yyyy" : "dd-MM-yyyy";
        separator += "HH:mm";
        SimpleDateFormat fmt = new SimpleDateFormat(separator);
        Date dt = null;
        try {
            dt = fmt.parse(date + time);
        } catch (ParseException e) {
            e.printStackTrace();
            String err = e.getMessage();
        }
        return dt;
    }

    public static void showLongToast(Context ctx, String message) {
        Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
    }

    public static void showShortToast(Context ctx, String message) {
        Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Uses appContext, so registerActivity must have run first. The locale is written into the
     * shared Resources configuration in place.
     */
    public static void setLocale(String language, String country) {
        Context ctx = ExpenseUtils.appContext;
        Resources r = ctx.getApplicationContext().getResources();
        Configuration config = r.getConfiguration();
        DisplayMetrics displayMetrics = r.getDisplayMetrics();

        Locale dkLocale = new Locale(language, country);
        config.setLocale(dkLocale);
        // A configuration context would be a copy and leave the app's own resources in the old
        // language, so these are updated on every API level.
        if (android.os.Build.VERSION.SDK_INT > 24)
            r.updateConfiguration(config, displayMetrics);
        else
            r.updateConfiguration(config, displayMetrics);
    }

    /**
     * Returns the sign of comparing d1 with d2 under the current date pattern. If either string
     * fails to parse, the result is 0, the same as for equal dates.
     */
    public static int compareDates(String d1, String d2) {
        SimpleDateFormat sdf = new SimpleDateFormat(getDateFormatPattern());
        int resp = 0;
        try {
            resp = sdf.parse(d1).compareTo(sdf.parse(d2));
        }
        catch (Exception e) {
            e.printStackTrace();
            String msg = e.getMessage();
        }
        return resp;
    }


    /**
     * Decodes the whole image at full size, then re-encodes it as JPEG at quality 0 to 100. If the
     * content can't be decoded, decodeStream yields null and compress throws. That lands in the
     * same catch: a toast with the message and a null result.
     */
    public static byte[] loadCompressedImage(Uri uri, Activity activity, int quality) {
        byte[] image = null;
        InputStream inputStream;
        try
        {
            inputStream = activity.getContentResolver().openInputStream(uri);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            image = baos.toByteArray();
        }
        catch (Exception e) {
            e.printStackTrace();
            ExpenseUtils.showLongToast(activity, e.getMessage());
            return null;
        }
        return image;
    }

    public static Date parseDate(String date, String pattern) {

        // An empty pattern falls back to day-month-year. A parse failure returns null rather than
        // throwing.
        if(pattern.isEmpty())
            pattern = "dd-MM-yyyy";
        SimpleDateFormat fmt = new SimpleDateFormat(pattern);
        Date dt = null;
        try {
            dt = fmt.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            String err = e.getMessage();
        }
        return dt;
    }

    public static String formatDouble(double value)
    {
        String data = String.valueOf(value);
        // String.valueOf always writes a dot, so for any non-English locale the dot becomes a
        // comma: 12.5 gives "12,5". There is no grouping and no padding here, and AppState.locale
        // must be set.
        if(data.contains(".") && !AppState.locale.getLanguage().contains("en"))
            data = data.replace(".", ",");
        else if(data.contains(",") && AppState.locale.getLanguage().contains("en"))
            data = data.replace(",", ".");
        return data;
    }

    public static String getDateFormatPattern() {
        // A stored language containing "Eng" selects month-first with slashes. Anything else,
        // including no stored value, gives day-first with dashes.
        return PreferenceStore.getInstance().getPreference("pref_lang").contains("Eng") ? "MM/dd/yyyy" : "dd-MM-yyyy";
    }

    public static Date parseDefaultDate(String date) {
        return parseDate(date, getDateFormatPattern());
    }

    public static Date parseTime(String hours, String minutes) {
        String date = hours + ":" + minutes;
        // Only the time-of-day fields are set. The date part is whatever SimpleDateFormat leaves
        // as its default.
        return parseDate(date, "HH:mm");
    }

    public static PostingField createExpenseRequest(int expId, String expenseDate,
                                                                int travelId, String costType,
                                                                String description, String lineNote,
                                                                String itemType, String currency,
                                                                String quantity, String amount,
                                                                String dimStr, String excRate,
                                                                String lineTotal, int paymentMeth,
                                                                String ownKmRate, int payTypeId,
                                                                String ledgerAccount, boolean markInvoice,
                                                                int lineMarkId) {
        // Packs the arguments under the posting's field names. itemType is sent as PaymentMethod,
        // paymentMeth as ExpPayMethodId and ownKmRate as OwnKm.
        PostingField response = new PostingField();
        response.putInt("id",expId);
        response.putString("LineDate", expenseDate);
        response.putInt("TravelId", travelId);
        response.putString("Costtype", costType);
        response.putString("description", description);
        response.putString("LineNotes", lineNote);
        response.putString("PaymentMethod", itemType);
        response.putString("currency", currency);
        response.putString("Qty", quantity);
        response.putString("amount", amount);
        response.putString("DimStr", dimStr);
        response.putString("ExchangeRate", excRate);
        response.putString("LineTotal", lineTotal);
        response.putInt("ExpPayMethodId", paymentMeth);
        response.putInt("ExpPayTypeId", payTypeId);
        response.putString("OwnKm", ownKmRate);
        response.putString("LedgerAcc", ledgerAccount);
        response.putBoolean("MarkInvoice",markInvoice);
        response.putInt("LineMarkingValue", lineMarkId);
        return response;
    }

    public static String addAmounts(String a, String b) {
        String feedback = b;
        // An empty first operand returns b exactly as given, without reformatting.
        if(a.isEmpty()) {
            return b;
        }

        // Danish input uses dots for grouping and a comma for decimals, so the dots are dropped
        // and the comma becomes a dot. English input only drops commas. Danish "1.234,5" becomes
        // "1234.5".
        a = PreferenceStore.getInstance().isDanish() ? a.replace(".", "") : a.replace(",", "");
        a = PreferenceStore.getInstance().isDanish() ? a.replace(",", ".") : a;

        b = PreferenceStore.getInstance().isDanish() ? b.replace(".", "") : b.replace(",", "");
        b = PreferenceStore.getInstance().isDanish() ? b.replace(",", ".") : b;

        try {
            double val1 = Double.valueOf(a);
            double val2 = Double.valueOf(b);
            double result = val1 + val2;

            String pattern;
            DecimalFormat df;

            // The locale instance supplies the separators, and two minimum and maximum fraction
            // digits fix the decimals at two, rounded half-even. Danish "1.234,5" plus "10,25" is
            // 1244.75, formatted as "1.244,75".
            df = (DecimalFormat)
                    NumberFormat.getNumberInstance(PreferenceStore.getInstance().isDanish() ? new Locale("da", "DK") : new Locale("en", "US"));
            pattern = "#,###.##";
            df.applyPattern(pattern);
            df.setMinimumFractionDigits(2);
            df.setMaximumFractionDigits(2);
            feedback = ExpenseUtils.normalizeAmount(df.format(result));
        }
        catch (Exception e) {
            // Any parse failure, such as an empty b, shows a toast and returns b unchanged.
            e.printStackTrace();
            ExpenseUtils.showLongToast(ExpenseUtils.appContext, e.getMessage());
        }
        return feedback;
    }

    public static String multiplyAmounts(String a, String b) {
        // This zero is returned only when parsing or formatting fails.
        String feedback = PreferenceStore.getInstance().isDanish() ? "0,00" : "0.00";
        // If either operand is empty the result is a, which is itself empty when a was the empty
        // one.
        if(a.isEmpty() || b.isEmpty()) {
            return a;
        }

        a = PreferenceStore.getInstance().isDanish() ? a.replace(".", "") : a.replace(",", "");
        a = PreferenceStore.getInstance().isDanish() ? a.replace(",", ".") : a;

        b = PreferenceStore.getInstance().isDanish() ? b.replace(".", "") : b.replace(",", "");
        b = PreferenceStore.getInstance().isDanish() ? b.replace(",", ".") : b;

        try {
            double val1 = Double.valueOf(a);
            double val2 = Double.valueOf(b);
            // English style example: "1,000" times "0.5" is 500.0, formatted as "500.00".
            double result = val1 * val2;

            String pattern;
            DecimalFormat df;

            df = (DecimalFormat)
                    NumberFormat.getNumberInstance(PreferenceStore.getInstance().isDanish() ? new Locale("da", "DK") : new Locale("en", "US"));
            pattern = "#,###.##";
            df.applyPattern(pattern);
            df.setMinimumFractionDigits(2);
            df.setMaximumFractionDigits(2);
            feedback = ExpenseUtils.normalizeAmount(df.format(result));
        }
        catch (Exception e) {
            e.printStackTrace();
            ExpenseUtils.showLongToast(ExpenseUtils.appContext, e.getMessage());
        }
        return feedback;
    }

    // Pads or trims the decimal part to two digits using the current decimal separator.
    public static String normalizeAmount(String amount) {
        StringBuilder result = new StringBuilder();
        if(amount == null || amount.isEmpty()) {
            return amount;
        }
        // The separator comes from DecimalSeparatorFilter, not from isDanish. An amount written in
        // the other style therefore usually passes through unchanged.
        if(DecimalSeparatorFilter.decimalSeparator().equalsIgnoreCase(",")) {
            String[] numbers = amount.split(",");
            if(numbers.length > 1) {
                // One decimal gets a trailing zero: "12,5" becomes "12,50". More than two decimals
                // are cut, not rounded: "12,345" becomes "12,34". Exactly two are returned as they
                // are.
                if(numbers[1].length() == 1) {
                    result.append(amount);
                    result.append(0);
                }
                else if(numbers[1].length() > 2) {
                    result.append(numbers[0]);
                    result.append(DecimalSeparatorFilter.decimalSeparator());
                    result.append(numbers[1].charAt(0));
                    result.append(numbers[1].charAt(1));
                }
                else
                    return amount;
            }
            else {
                // Without a comma, only a one-character amount is padded: "5" becomes "5,00".
                // Longer ones, such as "12", come back unchanged.
                if(numbers.length == 1 && numbers[0].length() == 1) {
                    result.append(amount);
                    result.append(DecimalSeparatorFilter.decimalSeparator());
                    result.append("00");
                }
                else
                    return amount;
            }
        }
        else {
            // For any other separator the dot marks the decimals, and the rebuilt string puts the
            // filter's separator in its place. "1,234.5" becomes "1,234.50" when that separator is
            // a dot.
            if(amount.contains(".")) {
                String[] numbers = amount.split("\\.");
                if(numbers.length > 1) {
                    if(numbers[1].length() == 1) {
                        result.append(numbers[0]);
                        result.append(DecimalSeparatorFilter.decimalSeparator());
                        result.append(numbers[1]);
                        result.append(0);
                    }
                    else if(numbers[1].length() > 2) {
                        result.append(numbers[0]);
                        result.append(DecimalSeparatorFilter.decimalSeparator());
                        result.append(numbers[1].charAt(0));
                        result.append(numbers[1].charAt(1));
                    }
                    else
                        return amount;
                }
                else {
                    if(numbers.length == 1 && numbers[0].length() == 1) {
                        result.append(amount);
                        result.append(DecimalSeparatorFilter.decimalSeparator());
                        result.append("00");
                    }
                    else
                        return amount;

                }
            }
            else {
                // With no dot at all, the separator and "00" are always appended, so "12" becomes
                // "12.00".
                result.append(amount);
                result.append(DecimalSeparatorFilter.decimalSeparator());
                result.append("00");
            }
        }
        return result.toString();
    }

    /**
     * Applies the addAmounts conversion to a single value. English "1234.5" becomes "1,234.50" and
     * Danish "1234,5" becomes "1.234,50". An empty amount returns unchanged. A parse failure also
     * returns the input unchanged, after a toast.
     */
    public static String formatAmount(String amount) {
        String feedback = amount;
        String data;
        if(amount.isEmpty()) {
            return amount;
        }

        data = PreferenceStore.getInstance().isDanish() ? amount.replace(".", "") : amount.replace(",", "");
        data = PreferenceStore.getInstance().isDanish() ? data.replace(",", ".") : data;

        try {
            double val = Double.valueOf(data);

            String pattern;
            DecimalFormat df;

            df = (DecimalFormat)
                    NumberFormat.getNumberInstance(PreferenceStore.getInstance().isDanish() ? new Locale("da", "DK") : new Locale("en", "US"));
            pattern = "#,###.##";
            df.applyPattern(pattern);
            df.setMinimumFractionDigits(2);
            df.setMaximumFractionDigits(2);
            feedback = ExpenseUtils.normalizeAmount(df.format(val));
        }
        catch (Exception e) {
            e.printStackTrace();
            ExpenseUtils.showLongToast(ExpenseUtils.appContext, e.getMessage());
        }
        return feedback;
    }

    public static String formatDate(Date dt) {
        // dt must not be null. The pattern is the one parseDefaultDate uses, so the output reads
        // back with it while the language setting stays the same.
        String pattern = getDateFormatPattern();
        SimpleDateFormat df = new SimpleDateFormat(pattern);
        return  df.format(dt);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager in = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // When nothing has focus, a new unattached View is used so the call never dereferences
        // null.
        if (view == null) {
            view = new View(activity);
        }
        in.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Makes activity the context the shared helpers and response handlers use.
     */
    public static void registerActivity(Activity activity) {
        // appContext holds the Activity itself, so it refers to whichever activity registered
        // last.
        appContext = activity;
    }

    public static void setSoftInputState(Activity activity) {
        // A null argument falls back to currentActivity, which then must be set.
        if(activity == null)
            activity = currentActivity;
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
