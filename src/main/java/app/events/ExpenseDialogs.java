/*
 * Shows one modal dialog at a time for an expense screen: an attachment preview, a comment prompt,
 * a status alert or a note. It keeps the on-screen numeric keyboard in step with these dialogs and
 * computes an allowance item's days, hours and amount. A lazily created static instance is shared.
 * Each show method first closes the current dialog through hideDialog, stores the new one in the
 * dialog field and returns it already shown, and dismiss listeners act only while their dialog is
 * still the current one. User choices go back as named events through ActionCallback, while date
 * and time listeners write into the four calendars and then call recalculateTotals.
 */
package app.events;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;

import dk.garnonor.navidocexpense.R;
import dk.garnonor.navidocexpense.custom.NumericKeyboard;
import dk.garnonor.navidocexpense.utils.photoview.PhotoView;

import app.expense.AppState;
import app.expense.ExpenseUtils;
import app.expense.PreferenceStore;
import app.model.Attachment;
import app.callbacks.KeyboardListener;
import app.model.AllowanceItem;
import app.model.AttachmentFrame;
import app.model.ExpenseLine;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;

public class ExpenseDialogs {

    /**
     * Set by the first getInstance call; later calls return it while it is non-null.
     */
    public static ExpenseDialogs instance;
    /**
     * Both start at the time of construction. The date listeners overwrite only year, month and
     * day, so the time-of-day parts stay as they were at construction.
     */
    public final Calendar startCalendar = Calendar.getInstance();
    public final Calendar endCalendar = Calendar.getInstance();

    /**
     * Written by the start and end time listeners, which set hour and minute and use these
     * calendars only to format the shown time.
     */
    public final Calendar startTimeCalendar = Calendar.getInstance();
    public final Calendar endTimeCalendar = Calendar.getInstance();

    /**
     * The dialog on screen, or null once hideDialog has dismissed it; every show method replaces
     * it.
     */
    public Dialog dialog;

    public android.app.DatePickerDialog startDatePicker;
    public android.app.DatePickerDialog endDatePicker;
    public android.app.TimePickerDialog  startTimePicker;
    public android.app.TimePickerDialog  endTimePicker;

    /**
     * The activity from the last show call. recalculateTotals takes its error strings from it, so
     * it must be set before a recalculation.
     */
    public Activity activity;
    /**
     * Null until assigned from outside. showNumericKeyboard reads it without a null check, so it
     * must be set before that call; hideKeyboard tolerates null.
     */
    public NumericKeyboard keyboard = null;

    /**
     * Lazy creation: the helper and its calendars come into being on the first call.
     */
    public static ExpenseDialogs getInstance(){
        if(instance == null){
            instance = new ExpenseDialogs();
        }
        return instance;
    }

    /**
     * The keyboard is finished before the dialog closes, and the soft keyboard is forced hidden. A
     * failure while hiding the soft keyboard is only toasted and the dismissal still runs; any
     * other failure is logged and leaves the field set.
     */
    public void hideDialog() {
        if (dialog != null) {
            try {
                hideKeyboard(true);
                try {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    if (activity != null) {
                        ExpenseUtils.hideKeyboard(activity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ExpenseUtils.showLongToast(ExpenseUtils.appContext, "hiddenCalled:" + e.getMessage());
                }
                dialog.dismiss();
                // Once the field is cleared, the onDismiss checks in the show methods no longer
                // match this dialog, so a later dismissal callback does not re-enter hideDialog
                // for it.
                dialog = null;
            } catch (Exception e) {
                e.printStackTrace();
                String er = e.getMessage();
            }
        }
    }

    /**
     * With done set, a visible keyboard is finished through notifyDone and a hidden one is just
     * marked GONE. With done unset it is always simply hidden, so a caller that has already
     * handled "done", as MealKeyboardListener does, closes it without notifying again.
     */
    public void hideKeyboard(boolean done) {
        if(done) {
            if (keyboard != null && keyboard.getVisibility() == View.VISIBLE) {
                keyboard.notifyDone();
            } else {
                if (keyboard != null) {
                    keyboard.setVisibility(View.GONE);
                }
            }
        }else{
            if (keyboard != null) {
                keyboard.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Previews an attachment's bitmap or PDF bytes. removable decides whether the remove icon
     * shows; clicking it closes the dialog and reports "removeImage" with flag, position and the
     * attachment. attachment must be non-null, since its file name is read unconditionally.
     */
    public Dialog showAttachment(Activity actv, boolean removable, final Attachment attachment, int position, boolean flag, ActionCallback actionListener) {
        hideDialog();
        activity = actv;
        dialog = new Dialog(activity);
        // Window features must be requested before setContentView, which is why this comes before
        // the layout call.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The transparent window background leaves only the layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.doc_dialogue);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        Window view = dialog.getWindow();
        WindowManager.LayoutParams param = view.getAttributes();
        // Centres the dialog and dims the screen behind it to half; the same window setup recurs
        // in every show method.
        param.gravity = Gravity.CENTER;
        param.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        param.dimAmount = 0.5f;
        view.setAttributes(param);

        PDFView pdf_view = dialog.findViewById(R.id.pdfView);
        PhotoView doc_image = dialog.findViewById(R.id.doc_image);
        TextView image_name = dialog.findViewById(R.id.image_name);
        image_name.setVisibility(View.VISIBLE);
        image_name.setText(attachment.fileName);

        ImageView remove_image = dialog.findViewById(R.id.remove_image);
        // When hidden, the remove listener below is still attached but cannot be reached.
        if(!removable){
            remove_image.setVisibility(View.GONE);
        }

        remove_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideDialog();
                // With a null callback the remove icon behaves like close.
                if (actionListener != null) {
                    actionListener.onEvent("removeImage", flag, position, attachment);
                }
            }
        });

        ImageView close_alert =  dialog.findViewById(R.id.close_alert);
        close_alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideDialog();
            }
        });

        AttachmentFrame content = attachment.frame;
        // A bitmap wins over PDF bytes. With no frame, or with neither kind of content, both views
        // stay as the layout defines them.
        if(content != null){
            if(content.bitmap != null){
                pdf_view.setVisibility(View.GONE);
                doc_image.setVisibility(View.VISIBLE);
                doc_image.setZoomable(true);
                doc_image.setImageBitmap(content.bitmap);
            }else if(content.pdfBytes != null){
                doc_image.setVisibility(View.GONE);
                pdf_view.setVisibility(View.VISIBLE);
                // recycle releases any document already in the view before the new bytes load.
                pdf_view.recycle();
                pdf_view.fromBytes(content.pdfBytes).load();
            }
        }

        dialog.show();
        // The listener's parameter shadows the dialog field, hence the qualified
        // ExpenseDialogs.this.dialog in the check.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // A dialog closed earlier must not close the one opened after it.
                if (dialog == ExpenseDialogs.this.dialog)
                    hideDialog();
            }
        });

        // The dialog is returned already shown, so callers need not show it.
        return dialog;
    }

    /**
     * Asks for a comment on an expense line. actionName becomes the heading and tittle the message
     * (null shows as empty); when editable is 1, a non-empty by is parsed as HTML to prefill the
     * box. Non-empty text ends up in line.reason however the dialog closes, so line must be
     * non-null.
     */
    public Dialog showMenuDialog(Activity actv,String actionName,String tittle,final ExpenseLine line,String by,int editable,ActionCallback actionListener) {
        hideDialog();
        activity = actv;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.menu_dialogue);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        Window view = dialog.getWindow();
        WindowManager.LayoutParams param = view.getAttributes();
        param.gravity = Gravity.CENTER;
        param.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        param.dimAmount = 0.5f;
        view.setAttributes((WindowManager.LayoutParams) param);

        TextView dialog_tittle_txt = dialog.findViewById(R.id.dialogue_tittle);
        final TextView editbox_tittle_txt = dialog.findViewById(R.id.editbox_tittle);
        TextView default_msg_txt = dialog.findViewById(R.id.default_msg);
        final EditText editbox_txt = dialog.findViewById(R.id.editbox);

        dialog_tittle_txt.setText(actionName);
        default_msg_txt.setText((tittle == null)?"":tittle);
        LinearLayout mark_chkbx_tittle_layout = dialog.findViewById(R.id.mark_line_checkbox_title);
        mark_chkbx_tittle_layout.setVisibility(View.GONE);
        editbox_tittle_txt.setVisibility(View.GONE);

        if(editable == 1){
            if((by != null) && !by.isEmpty()) {
                // The two-argument Html.fromHtml with a mode flag exists only from API 24, so
                // other versions use the one-argument form.
                if(Build.VERSION.SDK_INT > 24){
                    editbox_txt.setText(Html.fromHtml(by, Html.FROM_HTML_MODE_LEGACY));
                }else{
                    editbox_txt.setText(Html.fromHtml(by));
                }
            }
        }

        Button accept_action =  dialog.findViewById(R.id.accept_btn);
        Button reject_action =  dialog.findViewById(R.id.reject_btn);

        accept_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Accept needs both non-empty text and a callback. Otherwise, even with text
                // present, only the toast appears and the dialog stays open.
                if (editbox_txt.getText() != null && !editbox_txt.getText().toString().isEmpty() && actionListener != null) {
                    hideDialog();
                    line.reason = editbox_txt.getText().toString();
                    // The callback receives "clicked", the comment text and false.
                    actionListener.onEvent("clicked",editbox_txt.getText().toString(),false);
                } else {
                    ExpenseUtils.showLongToast(activity, "Please add a comment");
                }
            }
        });

        reject_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reject keeps typed text as the reason but reports nothing to the callback.
                if(editbox_txt.getText() != null && !editbox_txt.getText().toString().isEmpty()){
                    line.reason = editbox_txt.getText().toString();
                }
                hideDialog();
            }
        });

        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // This also saves the text when the dialog closes by back press or outside touch,
                // so typed text is kept without a button press.
                if(editbox_txt.getText() != null && !editbox_txt.getText().toString().isEmpty()){
                    line.reason = editbox_txt.getText().toString();
                }
                if (dialog == ExpenseDialogs.this.dialog)
                    hideDialog();
            }
        });

        return dialog;
    }

    /**
     * Shows msg with a status icon. The close button, the icon and any dismissal each report
     * "alertClicked" with billDate to the callback.
     */
    public Dialog showAlertDialog(Activity actv,String msg,int tab_type,int approved_status, boolean billDate, ActionCallback actionListener) {
        hideDialog();
        activity = actv;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.alert_dialogue);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        Window view = dialog.getWindow();
        WindowManager.LayoutParams param = view.getAttributes();
        param.gravity = Gravity.CENTER;
        param.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        param.dimAmount = 0.5f;
        view.setAttributes((WindowManager.LayoutParams) param);

        TextView alert_msg = dialog.findViewById(R.id.alert_text_msg);
        ImageView alert_status = dialog.findViewById(R.id.alert_icon);
        alert_msg.setText(msg);

        // The waiting icon is chosen for status 104 or 116, or on tab 5 unless the status is 101
        // or 105. For example, tab 5 with 102 shows waiting, tab 5 with 101 shows approval, tab 3
        // with 116 shows waiting, and tab 3 with 102 shows approval.
        if(approved_status == 104 || approved_status == 116 || ((approved_status != 101) && (approved_status != 105) && (tab_type == 5))){
            alert_status.setImageDrawable(activity.getDrawable(R.drawable.await_svg));
        }else{
            alert_status.setImageDrawable(activity.getDrawable(R.drawable.approve_svg));
        }

        ImageView close_alert =  dialog.findViewById(R.id.close_alert);
        close_alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideDialog();
                if (actionListener != null) {
                    actionListener.onEvent("alertClicked", billDate);
                }
            }
        });

        alert_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideDialog();
                if (actionListener != null) {
                    actionListener.onEvent("alertClicked",billDate);
                }
            }
        });

        dialog.show();
        // Unlike the other dialogs, dismissal here also reports to the callback, so back press and
        // outside touch are reported the same way as the buttons.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dialog == ExpenseDialogs.this.dialog)
                    hideDialog();
                if (actionListener != null) {
                    actionListener.onEvent("alertClicked",billDate);
                }
            }
        });

        return dialog;
    }

    /**
     * Shows a read-only message with only a close control; it reports nothing back.
     */
    public Dialog showNotes(Activity actv,String msg) {
        hideDialog();
        activity = actv;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.alert_msg_dialogue);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        Window view = dialog.getWindow();
        WindowManager.LayoutParams param = view.getAttributes();
        param.gravity = Gravity.CENTER;
        param.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        param.dimAmount = 0.5f;
        view.setAttributes((WindowManager.LayoutParams) param);

        TextView alert_msg = dialog.findViewById(R.id.alert_msg);
        alert_msg.setText(msg);

        ImageView close_alert =  dialog.findViewById(R.id.close_alert);
        close_alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideDialog();
            }
        });

        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dialog == ExpenseDialogs.this.dialog)
                    hideDialog();
            }
        });

        return dialog;
    }

    /**
     * Results are passed as an action name plus positional values: "removeImage" with flag,
     * position and attachment; "clicked" with the text and false; "alertClicked" with billDate.
     */
    public interface ActionCallback {
        public void onEvent(String action, Object... obj);
    }

    /**
     * Declares no methods; CameraClickListener casts an implementation to ExpenseLookupListener to
     * deliver the choice.
     */
    public interface ImageSourceChooser {
    }

    /**
     * A hidden keyboard is bound to edit and shown. A visible one bound to a field with another
     * view id is told the field is changing and is then rebound. When it already shows for the
     * same id, or has no bound field, nothing happens; dialogs.keyboard must be non-null.
     */
    public static void showNumericKeyboard(ExpenseDialogs dialogs, EditText edit, int noOfDecimal, KeyboardListener listener) {
        if (dialogs.keyboard.getVisibility() != View.VISIBLE) {
            dialogs.keyboard.bindField(edit, DecimalSeparatorFilter.decimalSeparator(), noOfDecimal, listener);
            dialogs.keyboard.setVisibility(View.VISIBLE);
        } else if (dialogs.keyboard.getInputField() != null && dialogs.keyboard.getInputField().getId() != edit.getId()) {
            dialogs.keyboard.notifyFieldChanging();
            dialogs.keyboard.bindField(edit, DecimalSeparatorFilter.decimalSeparator(), noOfDecimal, listener);
        }
    }

    /**
     * Validates the item's dates, then splits the span between start and end into whole days and
     * remaining hours. It prices these with the day, hour and kilometre rates, subtracts the four
     * meal deductions, and writes the result to expense.total and totalAmount. Invalid or missing
     * dates give zero days, hours and total.
     */
    public void recalculateTotals(TextView totalAmount,AllowanceItem expense,TextView startDate,TextView endDate,TextView daysTxt,TextView hoursTxt){
        boolean noError = false;
        boolean dateError = false;
        String totalExpenseAmount;
        try
        {
            // Checks run in order: a missing start date flags the start view, a missing end date
            // flags the end view, and otherwise compareDates decides. A result of 1 marks the
            // dates as out of order.
            if(expense.fromDate.isEmpty()) {
                startDate.setError(activity.getResources().getString(R.string.filed_missing_tittle));
            }else if(expense.toDate.isEmpty()) {
                startDate.setError(null);
                endDate.setError(activity.getResources().getString(R.string.filed_missing_tittle));
            }else if(ExpenseUtils.compareDates(expense.fromDate, expense.toDate) != 1){
                startDate.setError(null);
                endDate.setError(null);
                noError = true;
            }else{
                dateError = true;
            }
        }catch (Exception e){
            //A failed check still lets the totals be calculated
            noError = true;
            e.printStackTrace();
            ExpenseUtils.showLongToast(activity,e.getMessage());
        }

        if(!noError){
            try
            {
                if(dateError){
                    endDate.setError(activity.getResources().getString(R.string.date_error));
                }
                // Days are cleared here and again, together with hours and total, in the final
                // else branch.
                daysTxt.setText(DecimalSeparatorFilter.formatZeroAmount());
            }catch (Exception e){
                e.printStackTrace();
                ExpenseUtils.showLongToast(activity,e.getMessage());
            }
        }

        if(noError){
            totalExpenseAmount = DecimalSeparatorFilter.formatZeroAmount();
            String kmExpenseAmount = DecimalSeparatorFilter.formatZeroAmount();
            Date startDateObj = ExpenseUtils.parseDateTime(expense.fromDate,expense.getFromHour()+":"+expense.getFromMinute());
            Date endDateObj = ExpenseUtils.parseDateTime(expense.toDate,expense.getToHour()+":"+expense.getToMinute());
            // The span in milliseconds between start date plus time and end date plus time.
            long totalTime = (endDateObj.getTime()-startDateObj.getTime());
            //Get 24hrs = 1 day & remaining hours
            double totalDays = (totalTime/(1000*60*60*24));
            double hours = totalTime-(totalDays *(1000*60*60*24));
            double totalHours = (hours/(1000*60*60));
            //Round off to same value
            totalDays = Math.round(totalDays);
            // The formatted strings shown in the views are also the factors for the rates, so
            // prices use the displayed rounding.
            String dayCalcAmount = ExpenseUtils.formatAmount(ExpenseUtils.formatDouble(totalDays));
            daysTxt.setText(dayCalcAmount);
            String hourCalcAmount = ExpenseUtils.formatAmount(ExpenseUtils.formatDouble(totalHours));
            hoursTxt.setText(hourCalcAmount);
            //Calculate Expense
            String dayExpenseAmount = ExpenseUtils.multiplyAmounts(dayCalcAmount,expense.getDayRate());
            // The hour amount plus the day amount; kilometres are added next.
            String hourExpenseAmount = ExpenseUtils.addAmounts(ExpenseUtils.multiplyAmounts(hourCalcAmount,expense.hourRate),dayExpenseAmount);
            // The test compares text, not numbers: only a value spelled exactly like the formatted
            // zero skips the kilometre product.
            if(!expense.getKilometers().equalsIgnoreCase(DecimalSeparatorFilter.formatZeroAmount())){//If KM is not 0 - then add it
                kmExpenseAmount = ExpenseUtils.multiplyAmounts(expense.getKilometers(),expense.kmRate);
                totalExpenseAmount = ExpenseUtils.addAmounts(kmExpenseAmount, hourExpenseAmount);
            }else{
                totalExpenseAmount = hourExpenseAmount;
            }
            //Subtract Meals
            String breakFast = expense.calcDeductBreakfast;
            String lunch = expense.calcDeductLunch;
            String dinner = expense.calcDeductDinner;
            String freeFood = expense.calcDeductFreeFood;
            String totalDeductAmount= "0" + DecimalSeparatorFilter.decimalSeparator() + "00"; //Init

            // Each amount is converted to the form Double.valueOf parses. For Danish, thousands
            // dots are removed first and the decimal comma then becomes a dot, e.g. "1.234,50" to
            // "1234,50" to "1234.50"; otherwise thousands commas are dropped, e.g. "1,234.50" to
            // "1234.50". Swapping the two Danish steps would turn "1.234,50" into "123450".
            if(PreferenceStore.getInstance().isDanish()){
                breakFast = breakFast.replace(".", "");
            }else{
                breakFast = breakFast.replace(",", "");
            }

            if(PreferenceStore.getInstance().isDanish()){
                breakFast = breakFast.replace(",", ".");
            }

            if(PreferenceStore.getInstance().isDanish()){
                lunch = lunch.replace(".", "");
            }else{
                lunch = lunch.replace(",", "");
            }

            if(PreferenceStore.getInstance().isDanish()){
                lunch = lunch.replace(",", ".");
            }

            if(PreferenceStore.getInstance().isDanish()){
                dinner = dinner.replace(".", "");
            }else{
                dinner = dinner.replace(",", "");
            }

            if(PreferenceStore.getInstance().isDanish()){
                dinner = dinner.replace(",", ".");
            }

            if(PreferenceStore.getInstance().isDanish()){
                freeFood = freeFood.replace(".", "");
            }else{
                freeFood = freeFood.replace(",", "");
            }

            if(PreferenceStore.getInstance().isDanish()){
                freeFood = freeFood.replace(",", ".");
            }

            // A value that cannot be parsed leaves the deduction at its initial zero and shows a
            // toast.
            try{
                double dblDeductAmount = (Double.valueOf(breakFast) + Double.valueOf(lunch)+ Double.valueOf(dinner)+ Double.valueOf(freeFood));
                // The sum is re-rendered with two decimals using the grouping and separators of
                // AppState.locale, then passed through normalizeAmount.
                DecimalFormat dblInstance = (DecimalFormat) NumberFormat.getNumberInstance(AppState.locale);
                dblInstance.applyPattern("#,###.##");
                dblInstance.setMinimumFractionDigits(2);
                dblInstance.setMaximumFractionDigits(2);
                totalDeductAmount= dblInstance.format(dblDeductAmount);
                totalDeductAmount = ExpenseUtils.normalizeAmount(totalDeductAmount);
            }catch (Exception e){
                e.printStackTrace();
                ExpenseUtils.showLongToast(ExpenseUtils.appContext,e.getMessage());
            }

            // Both the deduction and the total are brought back to plain parseable form, the same
            // way as the meals above, before subtracting.
            if(!totalDeductAmount.isEmpty()){
                if(PreferenceStore.getInstance().isDanish()){
                    totalDeductAmount = totalDeductAmount.replace(".", "");
                }else{
                    totalDeductAmount = totalDeductAmount.replace(",", "");
                }

                if(PreferenceStore.getInstance().isDanish()){
                    totalDeductAmount = totalDeductAmount.replace(",", ".");
                }

                if(PreferenceStore.getInstance().isDanish()){
                    totalExpenseAmount = totalExpenseAmount.replace(".", "");
                }else{
                    totalExpenseAmount = totalExpenseAmount.replace(",", "");
                }

                if(PreferenceStore.getInstance().isDanish()){
                    totalExpenseAmount = totalExpenseAmount.replace(",", ".");
                }

                try{
                    // For example, a total of 1234.50 and deductions of 100.00 give 1134.50 before
                    // formatting. If parsing fails, the total stays in its stripped form, such as
                    // "1234.50".
                    double dblTotalAmount = (Double.valueOf(totalExpenseAmount) - Double.valueOf(totalDeductAmount));
                    DecimalFormat dblInstance = (DecimalFormat) NumberFormat.getNumberInstance(AppState.locale);
                    dblInstance.applyPattern("#,###.##");
                    dblInstance.setMinimumFractionDigits(2);
                    dblInstance.setMaximumFractionDigits(2);
                    totalExpenseAmount= dblInstance.format(dblTotalAmount);
                    totalExpenseAmount = ExpenseUtils.normalizeAmount(totalExpenseAmount);
                }catch (Exception e){
                    e.printStackTrace();
                    ExpenseUtils.showLongToast(ExpenseUtils.appContext,e.getMessage());
                }
            }
        }else{
            // With invalid dates, days, hours and total all show the formatted zero.
            totalExpenseAmount = DecimalSeparatorFilter.formatZeroAmount();
            daysTxt.setText(DecimalSeparatorFilter.formatZeroAmount());
            hoursTxt.setText(DecimalSeparatorFilter.formatZeroAmount());
        }

        ExpenseUtils.formatAmount(totalExpenseAmount);
        // The same string is stored on the item and displayed.
        expense.total = totalExpenseAmount;

        totalAmount.setText(totalExpenseAmount);
    }
}
