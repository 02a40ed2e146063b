/*
 * Shows the lines of one expense as pages in a ViewPager2, where the user edits, adds, deletes and
 * saves lines and attaches up to two receipt images per line from camera, gallery or already
 * linked documents. onCreate reads the starting line from the intent and bindViews requests the
 * expense data; serviceCallback receives it and builds the pager through setupPager. User actions
 * go through clickListener and through topListener, which DetailAdapter calls, and most end in
 * AllowanceSubmitter requests whose answers come back to serviceCallback with an integer tag that
 * chooses the next step: upload the next queued image, save allowance data or show one result
 * message. Per-line state is kept in maps keyed by line id, and these are moved to the server id
 * once a new line (id 0) is saved.
 */
package dk.garnonor.navidocexpense.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.model.AttachmentFrame;
import androidx.viewpager2.widget.ViewPager2;

import com.theartofdev.edmodo.cropper.CropImage;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;

import dk.garnonor.navidocexpense.R;
import dk.garnonor.navidocexpense.custom.NumericKeyboard;

import app.adapters.DetailAdapter;
import api.AllowanceSubmitter;
import callbacks.DialogCallback;
import app.callbacks.DocumentActions;
import listeners.AllowanceCallback;
import listeners.ImageRemovedCallback;
import listeners.LocaleActivity;
import app.events.AllowanceCommentClickListener;
import app.events.AlertDialogManager;
import app.events.DecimalSeparatorFilter;
import dialogs.BackClickListener;
import app.events.CameraClickListener;
import dialogs.CancelClickListener;
import dialogs.CaptureDismissListener;
import dialogs.DialogDismissListener;
import app.events.EditTextTouchListener;
import app.events.EndDateListener;
import app.events.EndTimeListener;
import app.events.ExpenseDialogs;
import app.events.GalleryClickListener;
import app.events.ExpenseSheetManager;
import app.events.PickerClickListener;
import dialogs.RejectClickListener;
import app.events.StartDateListener;
import app.events.StartTimeListener;
import app.events.MealKeyboardListener;
import app.model.Attachment;
import app.model.CompanyData;
import app.model.DimItem;
import app.model.DimensionItem;
import lookup.ExpenseLookupListener;
import app.model.AllowanceItem;
import app.model.Currency;
import app.model.ExpenseLine;
import app.navigation.ExpenseNavigator;
import network.ConnectionChecker;
import permissions.PermissionHelper;
import storage.ImageStore;
import app.expense.AppState;
import app.expense.ByteUtil;
import app.expense.ExpenseUtils;
import app.expense.PreferenceStore;
import app.expense.ProgressDialog;
import app.api.PostingField;
import app.api.PostingRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddDetailActivity extends LocaleActivity {

    /**
     * Assigned 0 in the static initializer below.
     */
    public static final int DEFAULT_CODE;

    public ImageView cameraBtn;
    public ImageView backButton;
    public ProgressBar progressBar;
    public TextView companyName, userName;
    public LinearLayout totalInfoLayout;
    public LinearLayout buttonsLayout;
    public TextView currencyLine;
    public TextView lineTotal;
    public TextView totalLines;
    public NumericKeyboard keyboard;
    public ImageView lineDeleteBtn;
    public ImageView allowanceIcon;
    public ImageView lineNotesBtn;
    public ImageView loadDocBtn, loadDocBtn2;
    public Button addLineBtn;
    public ImageView submitSaveBtn;
    public ViewPager2 linesPager;
    public ImageView notesBtn;
    public ImageView attachmentBtn;
    public ImageView plusBtn;
    public TextView attachmentCount;
    public DetailAdapter lineAdapter;
    /**
     * Attachment slot, 1 or 2, that a new picture belongs to (default 1). The crop result (request
     * 203) stores the image bytes under this key, and the 112 result reads it to choose which
     * attachment id to clear; unlinkExpenseAttachment in topListener sets it.
     */
    public int attachmentType = 1;
    /**
     * Slot of the upload or document link that is in flight, or -1 for none. The 111 result passes
     * it to updateAttachmentResult, and it is reset to -1 once no request is still sending.
     */
    public int pendingAttachmentType = -1;
    /**
     * Replaced by the "currencyList" intent extra when present; otherwise stays empty. It is
     * handed to the adapter and to the unlinked attachments screen.
     */
    public ArrayList<Currency> currencyList = new ArrayList<>();
    /**
     * currentLine is the line on the selected page and is replaced on every page change and on the
     * first load; attachmentLine is the line whose queued image is being uploaded, set by
     * sendNextAttachment and uploadAttachment and cleared after a 111 result.
     */
    public ExpenseLine currentLine, attachmentLine;
    /**
     * Result of the load request, holding lines and headers. It is also the adapter's model, so
     * adding or removing a line here must be followed by an adapter notification and a pager
     * update.
     */
    public CompanyData expenseList;
    public String notesTitle;
    /**
     * Number shown on the attachment badge; it starts from the "notlinkedCount" extra, grows by
     * one for each 112 result and is replaced by the value returned with request 12. The
     * attachment button is enabled only while it is above zero.
     */
    public int notLinkedCount = 0;
    /**
     * Notes of the last line passed to updateNotesIcon; the line_notes button shows this text.
     */
    public String lineNotes = "";
    /**
     * Message returned when a new line was saved, kept back so it can be joined with the message
     * of the following attachment upload into a single dialog.
     */
    public String pendingMessage = "";
    /**
     * Shared request state: needsSave lets sendNextAttachment link the line's attachment ids;
     * sending marks an upload or link in flight; allowanceDirty asks for saveAllowance once
     * uploads finish; sentFirstDoc and sentSecondDoc stop a document from being linked twice;
     * addingLine routes the 105 result to the add-line path; replaceAttachment marks a re-upload;
     * lineCreated records that an id-0 line received its server id.
     */
    public boolean needsSave, saving, allowanceDirty, keepSaving, sentFirstDoc, sentSecondDoc, addingLine, replaceAttachment, expenseLocked, sending, sendBack, dataSent, lineCreated;
    /**
     * cropUri is the cropped image; cameraUri is the picked or captured source, which the
     * crop-cancelled path falls back to.
     */
    public Uri cropUri, cameraUri;
    /**
     * line.notes must not be null because isEmpty is called on it. Non-empty notes select the
     * notes button, show the line notes button and let the adapter refresh the line's amount text;
     * empty notes reset both buttons.
     */
    public final void updateNotesIcon(ExpenseLine line) {
        lineNotes = line.notes;
        if (!lineNotes.isEmpty()) {
            notesBtn.setSelected(true);
            lineNotesBtn.setVisibility(View.VISIBLE);
            lineAdapter.updateLineAmount(line);
        } else {
            notesBtn.setSelected(false);
            lineNotesBtn.setVisibility(View.GONE);
        }
    }
    /**
     * Built by submitLines as line id to a dimension string of the form code={value} joined by
     * commas, for example codes A and B with values 10 and X give "A={10},B={X}". Null when the
     * adapter holds no dimension values, and then no line is sent with a dimension string.
     */
    public Map<Integer, String> notesByLine = null;
    /**
     * Allowance data by line id, stored when an AllowanceItem result arrives and dropped when the
     * line's cost type is not an allowance or after the 114 save result.
     */
    public final Map<Integer, AllowanceItem> allowancesByLine = new HashMap<>();
    /**
     * The files, names and bytes maps share one layout: line id, then slot 1 or 2. A byte entry
     * means an image is queued and not yet uploaded; updateAttachmentResult removes the slot after
     * upload and drops empty inner maps, so a null lookup means nothing is queued for that line.
     */
    public final Map<Integer, Map<Integer, File>> filesByLine = new HashMap<>();
    public final Map<Integer, Map<Integer, String>> fileNamesByLine = new HashMap<>();
    /**
     * Unlike the three slot-keyed maps, the inner key here is the attachment id, used to reuse
     * attachments already fetched from the server without another request.
     */
    public final Map<Integer, Map<Integer, Attachment>> attachmentsByLine = new HashMap<>();
    public final Map<Integer, Map<Integer, byte[]>> fileBytesByLine = new HashMap<>();
    /**
     * On SDK 29 and above the crop step copies the image into the cache through ImageStore and
     * keeps that path here; it is parsed back to a Uri before the image is compressed.
     */
    public String cachedUri;
    /**
     Gallery
     */
    public ActivityResultLauncher<String> pickImageLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), new ActivityResultCallback<Uri>() {
        @Override
        public void onActivityResult(Uri o) {
            Uri result = (Uri) o;
            if (result != null){
                cameraUri = result;
                startCrop(AddDetailActivity.this, cameraUri);
            }
        }
    });

    /**
     Camera
     */
    public final ActivityResultLauncher<Uri> cameraLauncher = registerForActivityResult(new ActivityResultContracts.TakePicture(), new ActivityResultCallback<Boolean>() {
        @Override
        public void onActivityResult(Boolean o) {
            Boolean result = (Boolean) o;
            if (result){
                try {
                    cameraUri = Uri.parse(PreferenceStore.getInstance().getPreference("pref_user_photo_local"));
                    hostActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, cameraUri));
                    startCrop(AddDetailActivity.this, cameraUri);

                } catch (Exception e) {
                    e.printStackTrace();
                    ExpenseUtils.showLongToast(hostActivity, e.getMessage());
                }
            }
        }
    });

    /**
     * Type of topListener, so that the dialog callbacks it creates can reach this screen.
     */
    public abstract class AttachmentHandler implements DocumentActions {
        public final AddDetailActivity activity = AddDetailActivity.this;
    }

    /**
     * Type of serviceCallback, so that the dialog callbacks it creates can reach this screen.
     */
    public abstract class ExpenseHandler implements DialogCallback {
        public final AddDetailActivity activity = AddDetailActivity.this;
    }

    /**
     * Receives events raised by DetailAdapter, which gets this listener when it is constructed,
     * and dispatches on a case-insensitive code string; params[0] is always the affected
     * ExpenseLine.
     */
    public final DocumentActions topListener = new AttachmentHandler() {
        @Override
        public void onAction(String code, Object... params) {
            if (code.equalsIgnoreCase("updateTop")) {
                ExpenseLine expLine = (ExpenseLine) params[0];
                lineTotal.setText(lineAdapter.getLineTotal());
            } else if (code.equalsIgnoreCase("showAllownceScreen")) {
                handleAllowanceIcon((ExpenseLine) params[0]);
            } else if (code.equalsIgnoreCase("HideTop")) {
                ExpenseLine expLine = (ExpenseLine) params[0];
                lineDeleteBtn.setVisibility(View.GONE);
                if(expLine.costType != null && expLine.costType.allowance) {
                    lineAdapter.setAllowanceMode(currentLine, false);
                    allowanceIcon.setVisibility(View.VISIBLE);
                } else {
                    allowanceIcon.setVisibility(View.GONE);
                    lineAdapter.setAllowanceMode(currentLine, true);
                }
                if (currentLine.attachmentId1 > 0) {
                    loadDocBtn.setVisibility(View.VISIBLE);
                } else {
                    loadDocBtn.setVisibility(View.GONE);
                }
                if (currentLine.attachmentId2 > 0) {
                    loadDocBtn2.setVisibility(View.VISIBLE);
                } else {
                    loadDocBtn2.setVisibility(View.GONE);
                }
                submitSaveBtn.setVisibility(View.GONE);
            } else if (code.equalsIgnoreCase("showHideTop")) {
                ExpenseLine expLine = (ExpenseLine) params[0];
                if(expLine.getPaymentCode().equalsIgnoreCase("cmp") && expLine.cardImported) {
                    lineDeleteBtn.setVisibility(View.GONE);
                } else {
                    lineDeleteBtn.setVisibility(View.VISIBLE);
                }

                if(expLine.costType != null && expLine.costType.allowance) {
                    allowanceIcon.setVisibility(View.VISIBLE);
                    lineAdapter.setAllowanceMode(currentLine, false);
                } else {
                    if (allowancesByLine.get(expLine.lineId) != null)
                        allowancesByLine.remove(expLine.lineId);
                    allowanceIcon.setVisibility(View.GONE);
                    lineAdapter.setAllowanceMode(currentLine, true);
                }
                // countAttachments also sets both document buttons' visibility. For example
                // attachmentId1 7, attachmentId2 0 and one queued image in slot 2 give a count of
                // 2, so the camera is disabled; with a count of one or less the queued slots only
                // make their buttons visible.
                if(countAttachments(AddDetailActivity.this, expLine.lineId) > 1) {
                    cameraBtn.setEnabled(false);
                } else {
                    Map<Integer, byte[]> filesBytes = fileBytesByLine.get(expLine.lineId);
                    if (filesBytes != null) {
                        if (filesBytes.containsKey(1)) {
                            loadDocBtn.setVisibility(View.VISIBLE);
                        }
                        if (filesBytes.containsKey(2)) {
                            loadDocBtn2.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else if (code.equalsIgnoreCase("imageClicked")) {
                ExpenseLine expLine = (ExpenseLine) params[0];
                // This local shadows the activity's attachmentType field, which is left unchanged
                // here.
                int attachmentType = (int) params[1];
                Attachment attachment = null;
                Map<Integer, Attachment> attachments = attachmentsByLine.get(expLine.lineId);
                Map<Integer, byte[]> filesBytes = fileBytesByLine.get(expLine.lineId);
                Map<Integer, File> files = filesByLine.get(expLine.lineId);
                Map<Integer, String> fileNames = fileNamesByLine.get(expLine.lineId);
                boolean isReadOnly = false;
                if (filesBytes == null)
                    filesBytes = new HashMap<>();
                if (files == null)
                    files = new HashMap<>();
                if (fileNames == null)
                    fileNames = new HashMap<>();
                // The flag passed to showAttachment is true for status 12 or a status of zero or
                // below, and false otherwise.
                if (expLine.status == 12 || expLine.status <= 0) {
                    isReadOnly = true;
                }
                if(attachments != null && attachments.containsKey(attachmentType == 1? expLine.attachmentId1: expLine.attachmentId2)) {
                    ExpenseDialogs.getInstance().showAttachment(hostActivity, isReadOnly, attachments.get(attachmentType == 1? expLine.attachmentId1: expLine.attachmentId2), attachmentType, true, new listeners.DialogCallback(this, expLine));
                } else if(filesBytes.containsKey(attachmentType)) {
                    attachment = new Attachment();
                    attachment.fileName = fileNames.get(attachmentType);
                    attachment.frame = new AttachmentFrame();
                    attachment.frame.bitmap = ByteUtil.decodeImage(filesBytes.get(attachmentType));
                    ExpenseDialogs.getInstance().showAttachment(hostActivity, isReadOnly, attachment, attachmentType, false, new ImageRemovedCallback(this, attachmentType));
                } else {
                    if (ConnectionChecker.getInstance(hostActivity).isConnected()) {
                        int attachmentId = attachmentType == 1 ? expLine.attachmentId1 : expLine.attachmentId2;
                        // fetch the stored attachment from the server
                        if (!ProgressDialog.isDialogShowing() && !AllowanceSubmitter.isBusy()) {
                            // Request 8 is skipped while a progress dialog is showing or the
                            // submitter is busy, so repeated clicks do not queue fetches; the
                            // Attachment branch of serviceCallback is where a fetched attachment
                            // is cached and shown.
                            AllowanceSubmitter.prepare(serviceCallback, expLine.headerId);
                            AllowanceSubmitter.params.putInt("InvLineId", expLine.lineId);
                            AllowanceSubmitter.params.putInt("ExpAttId", attachmentId);
                            AllowanceSubmitter.progressBar = progressBar;
                            AllowanceSubmitter.service(serviceCallback).sendWithProgress(AllowanceSubmitter.progressBar, 8, AllowanceSubmitter.params, attachmentId);
                        }
                    }
                }
            } else if (code.equalsIgnoreCase("unlinkExpenseAttachment")) {
                if ( ConnectionChecker.getInstance(hostActivity).isConnected() ) {
                    // The slot is stored in the activity field before the request because the 112
                    // result reads it to know which attachment id to clear; params[2] is the
                    // Attachment whose id is unlinked.
                    attachmentType = (int) params[1];
                    AllowanceSubmitter.unlinkAttachment(hostActivity, serviceCallback, ((ExpenseLine) params[0]).headerId, ((ExpenseLine) params[0]).lineId, attachmentType,  ((Attachment) params[2]).id);
                }
            } else if (code.equalsIgnoreCase("showHideNotes")) {
                updateNotesIcon((ExpenseLine) params[0]);
            }
        }
    };
    /**
     * Answers to every AllowanceSubmitter request made by this screen arrive here. "OnSuccess" is
     * dispatched on the payload type (CompanyData, AllowanceItem or Attachment); "On Data Sent"
     * carries an integer tag in params[0], an optional message in params[1] and a tag-specific
     * value in params[2]; "OnFailure" carries a message.
     */
    public final DialogCallback serviceCallback = new ExpenseHandler() {
        @Override
        public void onResult(String code, Object... params) {
            progressBar.setVisibility(View.GONE);
            if (code.equalsIgnoreCase("OnSuccess")) {
                if (params[0] instanceof CompanyData) {
                    // Result of the initial load (request 7). The counter starts at "1/N" for N
                    // lines and the first line becomes currentLine; an empty list still builds the
                    // pager so the empty state is shown.
                    expenseList = (CompanyData) params[0];
                    currencyLine.setText(AppState.getCurrency());
                    if (expenseList.lines.size() > 0) {
                        totalLines.setText("1/" + expenseList.lines.size());
                        ExpenseLine adLine = expenseList.lines.get(0);
                        try {
                            updateNotesIcon(adLine);
                            // expenseLocked only changes from false to true, so a lock read from
                            // the intent line is never cleared by the loaded data.
                            if (!expenseLocked)
                                expenseLocked = adLine.locked;
                            // When the first line is still unsaved (id 0) it takes the attachment
                            // ids of the intent line, so ids the caller already set carry over
                            // into the loaded copy.
                            if (adLine.lineId == 0) {
                                adLine.attachmentId1 = currentLine.attachmentId1;
                                adLine.attachmentId2 = currentLine.attachmentId2;
                            }
                            currentLine = adLine;
                            if (currentLine.attachmentId1 > 0) {
                                loadDocBtn.setVisibility(View.VISIBLE);
                            }
                            if (currentLine.attachmentId2 > 0) {
                                loadDocBtn2.setVisibility(View.VISIBLE);
                            }
                            // Delete is hidden for an unsaved line with a status other than 12 and
                            // shown in every other case.
                            if (currentLine.status != 12 && currentLine.lineId == 0) {
                                lineDeleteBtn.setVisibility(View.GONE);
                            } else {
                                lineDeleteBtn.setVisibility(View.VISIBLE);
                            }
                            // The camera stays usable while at least one of the two attachment id
                            // slots is still 0.
                            cameraBtn.setEnabled(currentLine.attachmentId1 == 0 || currentLine.attachmentId2 == 0);
                            setupPager();
                        } catch (Exception e) {
                            e.printStackTrace();
                            ExpenseUtils.showLongToast(hostActivity, e.getMessage());
                        }
                    } else {
                        setupPager();
                    }
                }
                if (params[0] instanceof AllowanceItem) {
                    // Allowance data for the current line, expected as the answer to request 14
                    // from handleAllowanceIcon. It is stored first and read back below, and the
                    // full-screen dialog is built on the shared ExpenseDialogs instance after
                    // hiding any dialog it still holds.
                    allowancesByLine.put(currentLine.lineId, (AllowanceItem) params[0]);
                    // True for status 12 or a status of zero or below; when false every input is
                    // disabled below and no picker or touch listeners are attached, so the dialog
                    // is view-only.
                    boolean editable = currentLine.status == 12 || currentLine.status <= 0;

                    ExpenseDialogs dialogs = ExpenseDialogs.getInstance();
                    Activity context = hostActivity;
                    int position = lineAdapter.selectedPosition;
                    String title = currentLine.costType.name;
                    String notes = currentLine.notes;
                    boolean notesRequired = currentLine.costType.notesRequired;
                    AllowanceItem allowance = allowancesByLine.get(currentLine.lineId);
                    AllowanceCallback callback = new AllowanceCallback(this, 0);
                    dialogs.hideDialog();
                    dialogs.activity = context;
                    dialogs.dialog = new Dialog(dialogs.activity, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
                    dialogs.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogs.dialog.setContentView(R.layout.allownce_dialogue);
                    dialogs.dialog.setCanceledOnTouchOutside(true);
                    dialogs.dialog.setCancelable(true);
                    dialogs.keyboard = (NumericKeyboard) dialogs.dialog.findViewById(R.id.keyboard);
                    TextView dialogTitle = (TextView) dialogs.dialog.findViewById(R.id.dialogue_tittle);
                    TextView notesTitleView = (TextView) dialogs.dialog.findViewById(R.id.notes_tittle);
                    EditText notesEdit = (EditText) dialogs.dialog.findViewById(R.id.notes_editbox);
                    dialogTitle.setText(title);
                    // Without required notes both the notes title and the edit box are hidden;
                    // otherwise existing notes, when not null, prefill the box.
                    if (!notesRequired) {
                        notesTitleView.setVisibility(View.GONE);
                        notesEdit.setVisibility(View.GONE);
                    } else if (notes != null) {
                        notesEdit.setText(notes);
                    }
                    ((TextView) dialogs.dialog.findViewById(R.id.lodging_title)).setText(allowance.lodgingTitle);
                    ((TextView) dialogs.dialog.findViewById(R.id.lodging_value)).setText(allowance.lodging);
                    ((TextView) dialogs.dialog.findViewById(R.id.allownceday_title)).setText(allowance.dayRateTitle);
                    ((TextView) dialogs.dialog.findViewById(R.id.allownceday_value)).setText(allowance.getDayRate());
                    ((TextView) dialogs.dialog.findViewById(R.id.allowncehour_title)).setText(allowance.hourRateTitle);
                    ((TextView) dialogs.dialog.findViewById(R.id.allowncehour_value)).setText(allowance.hourRate);
                    ((TextView) dialogs.dialog.findViewById(R.id.calculated_values_title)).setText(allowance.calculatedTitle);
                    ((TextView) dialogs.dialog.findViewById(R.id.start_date_title)).setText(allowance.startDateTitle);
                    TextView startDateView = (TextView) dialogs.dialog.findViewById(R.id.start_date);
                    startDateView.setText(allowance.fromDate);
                    TextView startTimeView = (TextView) dialogs.dialog.findViewById(R.id.start_time);
                    startTimeView.setText(allowance.getFromHour() + ":" + allowance.getFromMinute());
                    // The shared calendars are seeded only from non-empty date and time texts, so
                    // the parse helpers never get an empty value and pickers start from the stored
                    // dates.
                    if (!allowance.fromDate.isEmpty()) {
                        dialogs.startCalendar.setTime(ExpenseUtils.parseDefaultDate(allowance.fromDate));
                    }
                    if (!allowance.getFromHour().isEmpty() && !allowance.getFromMinute().isEmpty()) {
                        dialogs.startTimeCalendar.setTime(ExpenseUtils.parseTime(allowance.getFromHour(), allowance.getFromMinute()));
                    }
                    ((TextView) dialogs.dialog.findViewById(R.id.end_datetitle)).setText(allowance.endDateTitle);
                    TextView endDateView = (TextView) dialogs.dialog.findViewById(R.id.end_date);
                    endDateView.setText(allowance.toDate);
                    TextView endTimeView = (TextView) dialogs.dialog.findViewById(R.id.end_time);
                    endTimeView.setText(allowance.getToHour() + ":" + allowance.getToMinute());
                    if (!allowance.toDate.isEmpty()) {
                        dialogs.endCalendar.setTime(ExpenseUtils.parseDefaultDate(allowance.toDate));
                    }
                    if (!allowance.getToHour().isEmpty() && !allowance.getToMinute().isEmpty()) {
                        dialogs.endTimeCalendar.setTime(ExpenseUtils.parseTime(allowance.getToHour(), allowance.getToMinute()));
                    }
                    ((TextView) dialogs.dialog.findViewById(R.id.breakfast_title)).setText(allowance.breakfastTitle);
                    ((TextView) dialogs.dialog.findViewById(R.id.deduct_breakfast)).setText(allowance.breakfastRate);
                    EditText breakfastEdit = (EditText) dialogs.dialog.findViewById(R.id.nodeduct_breakfast_edit);
                    breakfastEdit.setText(allowance.noDeductBreakfast);
                    TextView breakfastCalc = (TextView) dialogs.dialog.findViewById(R.id.calcdeduct_breakfast);
                    breakfastCalc.setText(allowance.calcDeductBreakfast);
                    ((TextView) dialogs.dialog.findViewById(R.id.dinner_title)).setText(allowance.dinnerTitle);
                    ((TextView) dialogs.dialog.findViewById(R.id.deduct_dinner)).setText(allowance.dinnerRate);
                    EditText dinnerEdit = (EditText) dialogs.dialog.findViewById(R.id.nodeduct_dinner_edit);
                    dinnerEdit.setText(allowance.noDeductDinner);
                    TextView dinnerCalc = (TextView) dialogs.dialog.findViewById(R.id.calcdeduct_dinner);
                    dinnerCalc.setText(allowance.calcDeductDinner);
                    ((TextView) dialogs.dialog.findViewById(R.id.lunch_title)).setText(allowance.lunchTitle);
                    ((TextView) dialogs.dialog.findViewById(R.id.deduct_lunch)).setText(allowance.lunchRate);
                    EditText lunchEdit = (EditText) dialogs.dialog.findViewById(R.id.nodeduct_lunch_edit);
                    lunchEdit.setText(allowance.noDeductLunch);
                    TextView lunchCalc = (TextView) dialogs.dialog.findViewById(R.id.calcdeduct_lunch);
                    lunchCalc.setText(allowance.calcDeductLunch);
                    ((TextView) dialogs.dialog.findViewById(R.id.free_food_title)).setText(allowance.freeFoodTitle);
                    ((TextView) dialogs.dialog.findViewById(R.id.deduct_free_food)).setText(allowance.freeFoodRate);
                    EditText freeFoodEdit = (EditText) dialogs.dialog.findViewById(R.id.nodeduct_free_food_edit);
                    freeFoodEdit.setText(allowance.noDeductFreeFood);
                    TextView freeFoodCalc = (TextView) dialogs.dialog.findViewById(R.id.calcdeduct_free_food);
                    freeFoodCalc.setText(allowance.calcDeductFreeFood);
                    ((TextView) dialogs.dialog.findViewById(R.id.priv_title)).setText(allowance.privTitle);
                    EditText privEdit = (EditText) dialogs.dialog.findViewById(R.id.priv_value);
                    privEdit.setText(allowance.getPriv());
                    ((TextView) dialogs.dialog.findViewById(R.id.total_day_title)).setText(allowance.totalDayTitle);
                    TextView totalDayView = (TextView) dialogs.dialog.findViewById(R.id.total_day_value);
                    totalDayView.setText(allowance.totalDay);
                    ((TextView) dialogs.dialog.findViewById(R.id.total_hour_title)).setText(allowance.totalHourTitle);
                    TextView totalHourView = (TextView) dialogs.dialog.findViewById(R.id.total_hour_value);
                    totalHourView.setText(allowance.totalHour);
                    ((TextView) dialogs.dialog.findViewById(R.id.total_title)).setText(allowance.totalTitle);
                    TextView totalView = (TextView) dialogs.dialog.findViewById(R.id.total_value);
                    totalView.setText(allowance.total);
                    if (!editable) {
                        privEdit.setEnabled(false);
                        breakfastEdit.setEnabled(false);
                        lunchEdit.setEnabled(false);
                        dinnerEdit.setEnabled(false);
                        freeFoodEdit.setEnabled(false);
                        notesEdit.setEnabled(false);
                    }
                    // Each listener receives the allowance object together with the views it may
                    // refresh, so that a change of a date, time or meal field can update the
                    // calculated and total views in place; the picker listener gets the others
                    // plus the page position.
                    MealKeyboardListener totalsUpdater = new MealKeyboardListener(dialogs, allowance, breakfastCalc, lunchCalc, dinnerCalc,
                            freeFoodCalc, totalView, startDateView, endDateView, totalDayView, totalHourView);
                    StartDateListener startDateListener = new StartDateListener(dialogs, allowance, startDateView, totalView,
                            endDateView, totalDayView, totalHourView);
                    EndDateListener endDateListener = new EndDateListener(dialogs, allowance, endDateView, totalView,
                            startDateView, totalDayView, totalHourView);
                    StartTimeListener startTimeListener = new StartTimeListener(dialogs, startTimeView, allowance, totalView,
                            startDateView, endDateView, totalDayView, totalHourView);
                    EndTimeListener endTimeListener = new EndTimeListener(dialogs, endTimeView, allowance, totalView,
                            startDateView, endDateView, totalDayView, totalHourView);
                    PickerClickListener pickerClickListener = new PickerClickListener(dialogs, startDateListener, startDateView,
                            allowance, totalView, endDateView, totalDayView, totalHourView, endDateListener, startTimeListener,
                            startTimeView, endTimeListener, endTimeView, position, totalsUpdater);
                    EditTextTouchListener touchListener = new EditTextTouchListener(dialogs, position, totalsUpdater);
                    if (editable) {
                        endDateView.setOnClickListener(pickerClickListener);
                        startDateView.setOnClickListener(pickerClickListener);
                        endTimeView.setOnClickListener(pickerClickListener);
                        startTimeView.setOnClickListener(pickerClickListener);
                        privEdit.setOnClickListener(pickerClickListener);
                        breakfastEdit.setOnClickListener(pickerClickListener);
                        lunchEdit.setOnClickListener(pickerClickListener);
                        dinnerEdit.setOnClickListener(pickerClickListener);
                        freeFoodEdit.setOnClickListener(pickerClickListener);
                        privEdit.setOnTouchListener(touchListener);
                        breakfastEdit.setOnTouchListener(touchListener);
                        lunchEdit.setOnTouchListener(touchListener);
                        dinnerEdit.setOnTouchListener(touchListener);
                        freeFoodEdit.setOnTouchListener(touchListener);
                    }
                    ImageView dialogBackButton = (ImageView) dialogs.dialog.findViewById(R.id.back_button);
                    Button acceptButton = (Button) dialogs.dialog.findViewById(R.id.accept_btn);
                    Button rejectButton = (Button) dialogs.dialog.findViewById(R.id.reject_btn);
                    // All three buttons share one AllowanceCallback created with 0, and each
                    // receives the editable flag, the notes box and the allowance so it can act on
                    // the edited values.
                    acceptButton.setOnClickListener(new AllowanceCommentClickListener(dialogs, notesRequired, editable, callback, notes, allowance, notesEdit));
                    rejectButton.setOnClickListener(new RejectClickListener(dialogs, editable, callback, notesEdit, allowance));
                    dialogBackButton.setOnClickListener(new BackClickListener(dialogs, editable, callback, notesEdit, allowance));
                    dialogs.dialog.show();
                    // The dismiss listener is attached after show and is handed the ExpenseDialogs
                    // instance.
                    dialogs.dialog.setOnDismissListener(new DialogDismissListener(dialogs));
                } else if (params[0] instanceof Attachment) {
                    // Expected as the answer to the server fetch in imageClicked. It is cached
                    // under its id for the current line so the next click shows it without a
                    // request; the slot is 2 when the id equals attachmentId2 and 1 otherwise.
                    Attachment att = (Attachment) params[0];
                    Map<Integer, Attachment> attachments = attachmentsByLine.get(currentLine.lineId);
                    if (attachments == null)
                        attachments = new HashMap<>();
                    attachments.put(att.id, att);
                    attachmentsByLine.put(currentLine.lineId, attachments);
                    boolean readOnly = false;
                    if(currentLine.status == 12 || currentLine.status <= 0) {
                        readOnly = true;
                    }
                    ExpenseDialogs.getInstance().showAttachment(hostActivity, readOnly, att, att.id == currentLine.attachmentId2 ? 2: 1, true, new AllowanceCallback(this, 1));
                }
            } else if (code.equalsIgnoreCase("OnFailure") || code.equalsIgnoreCase("On Data Sent")) {
                if(code.equalsIgnoreCase("On Data Sent")) {
                    String attachmentResult = "";
                    boolean showdlg = true;
                    // The message is only present when more than one parameter came back; it stays
                    // empty otherwise and then no result dialog is shown.
                    if(params.length > 1 ) {
                        attachmentResult = (String) params[1];
                    }
                    sending = false;
                    // Tag 111 follows uploadAttachment: params[2] is the new attachment id,
                    // recorded by updateAttachmentResult before the next queued image is tried.
                    // For example images queued in slot 1 of two lines: the first 111 starts the
                    // second line's upload and no dialog appears; the second 111 finds nothing
                    // left and the dialog is shown unless an allowance save follows or the upload
                    // was a replacement.
                    if (((int) params[0] == 111)) {
                        updateAttachmentResult(AddDetailActivity.this, true, pendingAttachmentType, (Integer) params[2]);
                        attachmentLine = null;
                        if (!sendNextAttachment()) {
                            if (allowanceDirty && allowancesByLine.get(currentLine.lineId) != null) {
                                saveAllowance(AddDetailActivity.this);
                                showdlg = false;
                            } else if (replaceAttachment) {
                                showdlg = false;
                            }
                            replaceAttachment = false;
                        } else {
                            showdlg = false;
                        }
                    } else if (((int) params[0] == 113)) {

                        if (!sendNextAttachment()) {
                            if (allowanceDirty && allowancesByLine.get(currentLine.lineId) != null) {
                                saveAllowance(AddDetailActivity.this);
                                showdlg = false;
                            }
                        } else {
                            showdlg = false;
                        }
                    } else if ((int) params[0] == 105) {
                        // Tag 105 follows a line post. When a line is being added, params[2] is
                        // the new ExpenseLine: it is appended to the list, the offscreen limit is
                        // raised to the new line count so every page stays bound, and the pager
                        // moves to the last page.
                        saving = true;
                        if (addingLine) {
                            expenseList.lines.add((ExpenseLine) params[2]);
                            lineAdapter.model = expenseList;
                            lineAdapter.currencies = currencyList;
                            linesPager.setOffscreenPageLimit(expenseList.lines.size());
                            lineAdapter.notifyItemInserted(lineAdapter.getItemCount() - 1);
                            linesPager.setCurrentItem((expenseList.lines.size() - 1), true);
                            showdlg = false;
                        } else {
                            // For a line saved for the first time, params[2] is its new id. Every
                            // per-line map and the adapter's headerValues and holders entries move
                            // from key 0 to that id so queued images, allowance data and dimension
                            // values follow the line; the save message is kept in pendingMessage.
                            if (currentLine.lineId == 0) {
                                lineCreated = true;
                                if (allowancesByLine.get(currentLine.lineId) != null) {
                                    allowancesByLine.put((Integer) params[2], allowancesByLine.get(currentLine.lineId));
                                    allowancesByLine.remove(currentLine.lineId);
                                }
                                if (attachmentsByLine.get(currentLine.lineId) != null) {
                                    attachmentsByLine.put((Integer) params[2], attachmentsByLine.get(currentLine.lineId));
                                    attachmentsByLine.remove(currentLine.lineId);
                                }
                                if (fileBytesByLine.get(currentLine.lineId) != null) {
                                    fileBytesByLine.put((Integer) params[2], fileBytesByLine.get(currentLine.lineId));
                                    fileBytesByLine.remove(currentLine.lineId);
                                }
                                if (fileNamesByLine.get(currentLine.lineId) != null) {
                                    fileNamesByLine.put((Integer) params[2], fileNamesByLine.get(currentLine.lineId));
                                    fileNamesByLine.remove(currentLine.lineId);
                                }
                                if (filesByLine.get(currentLine.lineId) != null) {
                                    filesByLine.put((Integer) params[2], filesByLine.get(currentLine.lineId));
                                    filesByLine.remove(currentLine.lineId);
                                }

                                if (lineAdapter.headerValues.get(currentLine.lineId) != null) {
                                    lineAdapter.headerValues.put((Integer) params[2], lineAdapter.headerValues.get(currentLine.lineId));
                                    lineAdapter.headerValues.remove(currentLine.lineId);
                                }

                                if (lineAdapter.holders.get(currentLine.lineId) != null) {
                                    lineAdapter.holders.put((Integer) params[2], lineAdapter.holders.get(currentLine.lineId));
                                    lineAdapter.holders.remove(currentLine.lineId);
                                }
                                currentLine.lineId = (Integer) params[2];
                                lineAdapter.getCurrentLine().lineId = (Integer) params[2];
                                pendingMessage = attachmentResult;
                            }
                            // Queued images are uploaded only now, since uploads need a saved line
                            // id; the crop path does not upload for line id 0.
                            if (!sendNextAttachment()) {
                                if (allowanceDirty && allowancesByLine.get(currentLine.lineId) != null) {
                                    saveAllowance(AddDetailActivity.this);
                                    showdlg = false;
                                } else {
                                    // With nothing left to send and no allowance save, the save
                                    // message is dropped from pendingMessage because the result
                                    // dialog below shows attachmentResult on its own.
                                    pendingMessage = "";
                                }
                            } else
                                showdlg = false;
                        }
                    } else if ((int) params[0] == 104) {
                        // Tag 104 follows the server delete. deleteLine removes the line locally
                        // and its return value decides whether the result dialog is shown: true
                        // for lines whose status is not 12, false for status 12.
                        showdlg = deleteLine(AddDetailActivity.this, lineAdapter.selectedPosition);
                    } else if ((int) params[0] == 112) {
                        // Tag 112 follows an unlink. The slot stored earlier decides which cached
                        // attachment and id are cleared and which document button is hidden; the
                        // camera is re-enabled and the unlinked count grows by one, which also
                        // enables the attachment button.
                        if(attachmentType == 2){
                            removeAttachment(AddDetailActivity.this, currentLine.attachmentId2);
                            currentLine.attachmentId2 =0 ;
                            loadDocBtn2.setVisibility(View.GONE);
                            cameraBtn.setEnabled(true);
                            cameraBtn.setOnClickListener(clickListener);
                        }else if(attachmentType == 1){
                            removeAttachment(AddDetailActivity.this, currentLine.attachmentId1);
                            currentLine.attachmentId1 =0 ;
                            loadDocBtn.setVisibility(View.GONE);
                            cameraBtn.setEnabled(true);
                            cameraBtn.setOnClickListener(clickListener);
                        }
                        notLinkedCount++;
                        attachmentBtn.setEnabled(notLinkedCount > 0);
                        attachmentCount.setText(String.valueOf(notLinkedCount));
                        showdlg = false;
                    }  else if ((int) params[0] == 114) {
                        // Tag 114 follows saveAllowance: the stored allowance and the dirty flag
                        // are cleared, and the dialog is shown only while a save is in progress
                        // and keepSaving is false.
                        allowancesByLine.remove(currentLine.lineId);
                        allowanceDirty = false;
                        if (saving) {
                            showdlg = !keepSaving;
                        } else {
                            showdlg = false;
                        }
                    } else {
                        showdlg = false;
                    }

                    // The result dialog appears only when no upload or link is still in flight and
                    // no line is being added. pendingMessage is joined in front, for example a
                    // save message and an upload message become save message plus R.string.and
                    // plus upload message, so one dialog reports both.
                    if (!sending && !addingLine) {
                        pendingAttachmentType = -1;
                        needsSave = false;
                        if (!attachmentResult.isEmpty()) {
                            if (!pendingMessage.isEmpty())
                                attachmentResult = pendingMessage + getString(R.string.and) + attachmentResult;

                            pendingMessage = "";
                            ExpenseDialogs.getInstance().showAlertDialog(hostActivity, attachmentResult, (int) params[0], (int) params[0], showdlg, new AllowanceCallback(this, 2));
                        }
                    }
                    // Cleared after every data-sent result so the next 105 result is treated as a
                    // save of existing lines.
                    addingLine = false;
                } else {
                    // Failures with more than one parameter get an error alert and single-message
                    // failures a short toast; both reset sending, saving, pendingMessage and
                    // addingLine so the next action starts from a clean state.
                    String attachmentResult;
                    if (params.length > 1) {
                        attachmentResult = (String) params[0];
                        sending = false;
                        saving = false;
                        AlertDialogManager.getInstance().showDialog(hostActivity, getResources().getString(R.string.error),
                                attachmentResult, getResources().getString(R.string.ok), "",
                                null);
                    } else {
                        attachmentResult = (String) params[0];
                        sending = false;
                        saving = false;
                        ExpenseUtils.showShortToast(hostActivity , attachmentResult);
                    }
                    pendingMessage = "";
                    addingLine = false;
                }
            }
        }
    };
    /**
     * Handles the back, add line, delete, document, allowance, notes, save, camera and attachment
     * views, dispatching on the view id.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.back_button) {
                onBackPressed();
            } else if (v.getId() == R.id.add_line_btn) {
                // Needs a connection. The new line copies header, account, project, date,
                // currency, cost type, description, payment, exchange rate, status and lock from
                // the current line, gets line number plus one and id 0; with no current line only
                // status 12 is set. It is posted alone and the 105 result with addingLine appends
                // it.
                if ( ConnectionChecker.getInstance(hostActivity).isConnected() ) {
                    ExpenseLine newLine = new ExpenseLine();
                    if (currentLine != null) {
                        newLine.lineNumber = currentLine.lineNumber + 1;
                        newLine.headerId = currentLine.headerId;
                        newLine.ledgerAccount = currentLine.ledgerAccount;
                        newLine.projectCode = currentLine.projectCode;
                        newLine.projectName = currentLine.getProjectName();
                        newLine.date = currentLine.date;
                        // An empty date on the current line is replaced by the adapter calendar's
                        // date, formatted by ExpenseUtils.
                        if (currentLine.date.isEmpty()) {
                            newLine.date = ExpenseUtils.formatDate(lineAdapter.calendar.getTime());
                        }
                        newLine.currency = currentLine.getCurrencyCode();
                        newLine.costType = currentLine.costType;
                        newLine.costTypeCode = currentLine.costTypeCode;
                        newLine.description = currentLine.description;
                        if (lineAdapter.getItemCount() > 0) {
                            newLine.description = lineAdapter.updateLineAmount(currentLine);
                        }
                        newLine.status = currentLine.status;
                        newLine.paymentCode = currentLine.getPaymentCode();
                        newLine.paymentName = currentLine.getPaymentName();
                        newLine.exchangeRate = currentLine.getExchangeRate();
                        newLine.locked = currentLine.locked;
                        newLine.errorMessage = "";
                        newLine.attachmentName = "";
                        newLine.lineId = 0;
                    } else {
                        newLine.status = 12;
                    }

                    PostingRequest request = new PostingRequest();
                    PostingField expense = ExpenseUtils.createExpenseRequest(newLine.lineId, newLine.date, newLine.travelId, newLine.costTypeCode, newLine.description, newLine.notes, newLine.getPaymentCode(), newLine.getCurrencyCode(), newLine.getQuantity(), newLine.getAmount(), null, newLine.getExchangeRate(), newLine.getLineAmount(), newLine.cardId, newLine.ownKm, newLine.getTypeId(), newLine.ledgerAccount, newLine.markInvoice, newLine.getLineMarkingId());
                    request.items.add(expense);
                    addingLine = true;
                    AllowanceSubmitter.submitLines( hostActivity, serviceCallback, newLine.headerId, request, newLine, false);
                }

            } else if (v.getId() == R.id.line_delete) {
                AlertDialogManager.getInstance().showDialog(hostActivity, getResources().getString(R.string.delete_key),
                        getResources().getString(R.string.delete_line_msg), getResources().getString(R.string.ok),
                        getResources().getString(R.string.cancel), new DialogCallback() {
                            @Override
                            public void onResult(String onCode, Object... params) {
                                if (onCode.equalsIgnoreCase("On_OK")) {
                                    if (currentLine.lineId == 0) {
                                        deleteLine(AddDetailActivity.this, lineAdapter.selectedPosition);
                                    } else if ( ConnectionChecker.getInstance(hostActivity ).isConnected()) {
                                        if (!ProgressDialog.isDialogShowing()) {
                                            AllowanceSubmitter.prepare(serviceCallback, currentLine.headerId);
                                            AllowanceSubmitter.params.putInt("InvLineId", currentLine.lineId);
                                            ProgressDialog.showDialog(hostActivity);
                                            AllowanceSubmitter.service(serviceCallback).send(9, AllowanceSubmitter.params, 104);
                                        }
                                    }
                                }
                            }
                        });
            } else if (v.getId() == R.id.load_doc) {
                topListener.onAction(  "imageClicked", currentLine, 1);
            }  else if (v.getId() == R.id.load_doc_2) {
                topListener.onAction(   "imageClicked", currentLine, 2);
            } else if (v.getId() == R.id.allownce_icon) {
                handleAllowanceIcon(currentLine);
            } else if (v.getId() == R.id.line_notes) {
                ExpenseDialogs.getInstance().showNotes(hostActivity, lineNotes);
            } else if (v.getId() == R.id.submit_save) {
                // validateLine shows its own message listing the missing fields, so a failed check
                // just skips the save.
                if (validateLine(AddDetailActivity.this, currentLine)) {
                    submitLines(AddDetailActivity.this);
                }
            } else if (v.getId() == R.id.notes_btn) {
                // The dialog title is the cost type name, or null when there is no line or no cost
                // type.
                notesTitle = (currentLine != null &&  currentLine.costType != null) ? currentLine.costType.name : null;
                ExpenseDialogs.getInstance().showMenuDialog(hostActivity, getString(R.string.add_notes), notesTitle, currentLine, currentLine.notes, 1, new ExpenseLookupListener(AddDetailActivity.this));
            } else if (v.getId() == R.id.camera) {
                // Without the camera permissions, those for which the system asks for a rationale
                // are joined into strVal. showRational ends as the answer for the last permission
                // checked: for permissions P1 and P2 where only P1 needs a rationale, strVal is
                // "P1" and showRational false, so only P1 is requested. With none needing a
                // rationale all permissions are requested with code 34, handled in
                // onRequestPermissionsResult.
                if (!PermissionHelper.hasPermissions(hostActivity)) {
                    boolean showRational = false;
                    String strVal = "";
                    String[] permissions = PermissionHelper.CAMERA_PERMISSIONS;
                    for (String permission : permissions) {
                        showRational = hostActivity.shouldShowRequestPermissionRationale(permission);
                        if (showRational) {
                            if (!strVal.isEmpty())
                                strVal = strVal + ",";

                            strVal = strVal + permission;
                        }
                    }

                    if (!strVal.isEmpty()) {
                        permissions = strVal.split(",");
                        if (showRational) {
                            strVal = hostActivity.getString(R.string.permission_rationale);
                            String btnLabel = hostActivity.getString(R.string.ok);
                            PermissionHelper.showRationale(hostActivity, permissions, btnLabel, strVal);

                        } else {
                            ActivityCompat.requestPermissions(hostActivity, permissions, 34);
                        }
                    } else {
                        ActivityCompat.requestPermissions(hostActivity, PermissionHelper.CAMERA_PERMISSIONS, 34);
                    }
                } else {
                    showImageSourceDialog();
                }
            } else if (v.getId() == R.id.attachment) {
                // With queued images for the line, multiple selection is allowed only while fewer
                // than two are queued; otherwise it is allowed unless the line has status 12 and
                // the adapter holds no lines.
                boolean selectMultiple = false;
                if(AddDetailActivity.this.fileBytesByLine.containsKey(AddDetailActivity.this.currentLine.lineId)) {
                    Map<Integer, byte[]> filesbytes = AddDetailActivity.this.fileBytesByLine.get(AddDetailActivity.this.currentLine.lineId);
                    selectMultiple = filesbytes.size() > 1 ? false : true;
                } else {
                    selectMultiple = AddDetailActivity.this.currentLine.status == 12 && lineAdapter.getItemCount() == 0 ? false : true;
                }
                ExpenseNavigator.getInstance().openUnlinkedAttachments( hostActivity, currentLine, currencyList, notLinkedCount, true, selectMultiple);

            }
        }
    };

    static {
        DEFAULT_CODE = 0;
    }

    /**
     * Counts the line's non-zero attachment ids, cached attachments and queued image slots, and
     * sets both document buttons' visibility as a side effect. Ids come from activity.currentLine
     * while the maps are read for selectedLineId. A queued slot shows its button; a slot with
     * nothing queued hides it only when its attachment id is 0.
     */
    public static int countAttachments(AddDetailActivity activity, int selectedLineId) {
        int attachmentCount = 0;

        if(activity.currentLine.attachmentId1> 0) {
            attachmentCount +=1;
            activity.loadDocBtn.setVisibility(View.VISIBLE);
        } else {
            activity.loadDocBtn.setVisibility(View.GONE);
        }
        if(activity.currentLine.attachmentId2> 0) {
            attachmentCount +=1;
            activity.loadDocBtn2.setVisibility(View.VISIBLE);
        } else {
            activity.loadDocBtn2.setVisibility(View.GONE);
        }

        Map<Integer, Attachment> attachments = activity.attachmentsByLine.get(selectedLineId);
        Map<Integer, byte[]> filesBytes = activity.fileBytesByLine.get(selectedLineId);
        if(attachments != null) {
            attachmentCount +=attachments.size();
        }
        if(filesBytes != null) {
            if(filesBytes.containsKey(1)) {
                activity.loadDocBtn.setVisibility(View.VISIBLE);
            }else if(activity.currentLine.attachmentId1 == 0) {
                activity.loadDocBtn.setVisibility(View.GONE);
            }
            if(filesBytes.containsKey(2)) {
                activity.loadDocBtn2.setVisibility(View.VISIBLE);
            }else if(activity.currentLine.attachmentId2 == 0) {
                activity.loadDocBtn2.setVisibility(View.GONE);
            }
            attachmentCount +=filesBytes.size();
        }
        return attachmentCount;
    }

    /**
     * Opens the cropper library's activity from hostActivity; the cropped image comes back through
     * onActivityResult under request 203. Any exception is printed and otherwise ignored, so the
     * user sees nothing.
     */
    public static void startCrop(AddDetailActivity activity, Uri imageUri) {

        try {
            CropImage.activity(imageUri).start(activity.hostActivity);
        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
        }
    }

    /**
     * For status 12 the uploaded line is attachmentLine (nothing happens when it is null): the id
     * is stored in the slot and copied to the adapter's line with that id. Otherwise the current
     * line is used and the id is stored only when positive. The queued bytes for the slot are
     * always dropped; file and name only when isSent is true. Inner maps that become empty are
     * removed so a null lookup means nothing is queued.
     */
    public static void updateAttachmentResult(AddDetailActivity activity, boolean isSent, int attachmentTyp, int attachmentId) {
        Map<Integer, File> files = null;
        Map<Integer, String> fileNames = null;
        Map<Integer, byte[]> filesBytes = null;
        int cmpLineId = 0;
        if(activity.currentLine.status == 12) {
            if(activity.attachmentLine == null)
                return;
            files = activity.filesByLine.get(activity.attachmentLine.lineId);
            fileNames = activity.fileNamesByLine.get(activity.attachmentLine.lineId);
            filesBytes = activity.fileBytesByLine.get(activity.attachmentLine.lineId);
            cmpLineId = activity.attachmentLine.lineId;
            if (attachmentTyp == 1) {
                activity.attachmentLine.attachmentId1 = attachmentId;
            } else if (attachmentTyp == 2) {
                activity.attachmentLine.attachmentId2 = attachmentId;
            }
            activity.lineAdapter.getLineById(cmpLineId).attachmentId1 = activity.attachmentLine.attachmentId1;
            activity.lineAdapter.getLineById(cmpLineId).attachmentId2 = activity.attachmentLine.attachmentId2;
        } else {
            files = activity.filesByLine.get(activity.currentLine.lineId);
            fileNames = activity.fileNamesByLine.get(activity.currentLine.lineId);
            filesBytes = activity.fileBytesByLine.get(activity.currentLine.lineId);
            cmpLineId = activity.currentLine.lineId;
            if(attachmentId > 0) {
                if (attachmentTyp == 1) {
                    activity.currentLine.attachmentId1 = attachmentId;
                } else if (attachmentTyp == 2) {
                    activity.currentLine.attachmentId2 = attachmentId;
                }
                activity.lineAdapter.getCurrentLine().attachmentId1 = activity.currentLine.attachmentId1;
                activity.lineAdapter.getCurrentLine().attachmentId2 = activity.currentLine.attachmentId2;
            }
        }
        if(filesBytes != null) {
            filesBytes.remove(attachmentTyp);
            if(filesBytes.size() == 0) {
                activity.fileBytesByLine.remove(cmpLineId);
            } else {
                activity.fileBytesByLine.put(cmpLineId, filesBytes);
            }
        }
        if (isSent) {
            if(fileNames != null){
                fileNames.remove(attachmentTyp);
                if(fileNames.size() == 0) {
                    activity.fileNamesByLine.remove(cmpLineId);
                } else {
                    activity.fileNamesByLine.put(cmpLineId, fileNames);
                }
            }
            if(files != null){
                files.remove(attachmentTyp);
                if(files.size() == 0) {
                    activity.filesByLine.remove(cmpLineId);
                } else {
                    activity.filesByLine.put(cmpLineId, files);
                }
            }
        }
    }

    /**
     * Removes one attachment id from the current line's cache. When nothing is stored under the
     * current id but lineCreated is set, entries still kept under line id 0 are moved to the
     * current id first; an inner map left empty is removed.
     */
    public static void removeAttachment(AddDetailActivity activity, int attachmentId) {
        Map<Integer, Attachment> attachments = null;
        int cmpLineId = activity.currentLine.lineId;
        attachments = activity.attachmentsByLine.get(cmpLineId);
        if(attachments == null && activity.lineCreated) {
            attachments = activity.attachmentsByLine.get(0);
            activity.attachmentsByLine.put(cmpLineId, attachments);
            activity.attachmentsByLine.remove(0);
        }
        if(attachments == null)
            attachments = new HashMap<>();
        attachments.remove(attachmentId);
        if(attachments.size() == 0) {
            activity.attachmentsByLine.remove(cmpLineId);
        } else {
            activity.attachmentsByLine.put(cmpLineId, attachments);
        }

    }

    /**
     * Posts only for a saved line (id above 0) with a connection and non-empty from and to dates;
     * the allowance for the line must already be stored, since its dates are read here. The values
     * go as an "ExpAllowance" JSON object with the line's notes as "Comments", in request 9 with
     * tag 114, and sending is set before the progress-dialog check.
     */
    public static void saveAllowance(AddDetailActivity activity) {
        if (activity.currentLine.lineId > 0 && ConnectionChecker.getInstance(activity.hostActivity).isConnected()
                && !activity.allowancesByLine.get(activity.currentLine.lineId).fromDate.isEmpty()
                && !activity.allowancesByLine.get(activity.currentLine.lineId).toDate.isEmpty()) {
            activity.sending = true;
            Activity context = activity.hostActivity;
            ExpenseLine line = activity.currentLine;
            AllowanceItem allowance = activity.allowancesByLine.get(line.lineId);
            String comments = activity.currentLine.notes;
            if (!ProgressDialog.isDialogShowing()) {
                AllowanceSubmitter.prepare(activity.serviceCallback, line.headerId);
                AllowanceSubmitter.params.putInt("InvLineId", line.lineId);
                AllowanceSubmitter.params.putString("Comments", comments);
                JsonObject allowanceRequest = new JsonObject();
                allowanceRequest.addProperty("FromDate", allowance.fromDate);
                allowanceRequest.addProperty("FromHr", allowance.getFromHour());
                allowanceRequest.addProperty("FromMin", allowance.getFromMinute());
                allowanceRequest.addProperty("ToDate", allowance.toDate);
                allowanceRequest.addProperty("ToHr", allowance.getToHour());
                allowanceRequest.addProperty("ToMin", allowance.getToMinute());
                allowanceRequest.addProperty("DayRate", allowance.getDayRate());
                allowanceRequest.addProperty("HrRate", allowance.hourRate);
                allowanceRequest.addProperty("priv", allowance.getPriv());
                allowanceRequest.addProperty("Lodging", allowance.lodging);
                allowanceRequest.addProperty("Calcdeduct_breakfast", allowance.calcDeductBreakfast);
                allowanceRequest.addProperty("Calcdeduct_lunch", allowance.calcDeductLunch);
                allowanceRequest.addProperty("Calcdeduct_dinner", allowance.calcDeductDinner);
                allowanceRequest.addProperty("Calcdeduct_freefood", allowance.calcDeductFreeFood);
                allowanceRequest.addProperty("Nodeduct_breakfast", allowance.noDeductBreakfast);
                allowanceRequest.addProperty("Nodeduct_lunch", allowance.noDeductLunch);
                allowanceRequest.addProperty("Nodeduct_dinner", allowance.noDeductDinner);
                allowanceRequest.addProperty("Nodeduct_freefood", allowance.noDeductFreeFood);
                AllowanceSubmitter.params.params.put("ExpAllowance", allowanceRequest);
                ProgressDialog.showDialog(context);
                AllowanceSubmitter.service(activity.serviceCallback).send(9, AllowanceSubmitter.params, 114);
            }
        }
    }

    /**
     * Drops the line's queued files and allowance, clears the selected holder's fields and the
     * adapter's dimension and holder entries for the selected line, then removes the line at
     * whichLine from the list. Returns true when the status is not 12; only for status 12 is the
     * adapter refreshed, and an emptied list resets the header to zero with buttons hidden and the
     * camera disabled.
     */
    public static boolean deleteLine(AddDetailActivity activity, int whichLine) {
        boolean isExpense;
        ExpenseLine item = activity.lineAdapter.getLine(whichLine);
        activity.fileBytesByLine.remove(item.lineId);
        activity.fileNamesByLine.remove(item.lineId);
        activity.filesByLine.remove(item.lineId);
        activity.allowancesByLine.remove(item.lineId);

        DetailAdapter lineAdapter = activity.lineAdapter;
        if (lineAdapter.selectedHolder != null) {
            int cmpLineId;
            lineAdapter.selectedHolder.dateValue.setText("");
            lineAdapter.selectedHolder.amountValue.setText("");
            lineAdapter.selectedHolder.descriptionValue.setText("");
            lineAdapter.selectedHolder.exchangeRateValue.setText("");
            lineAdapter.selectedHolder.currencyValue.setText("");
            lineAdapter.selectedHolder.paymentMethodValue.setText("");
            lineAdapter.selectedHolder.dimensionsLayout.removeAllViews();
            lineAdapter.selectedHolder.dimensionsLayout.setVisibility(View.GONE);
            ExpenseLine cond = lineAdapter.getLine(lineAdapter.selectedPosition);
            cmpLineId = cond.lineId;

            lineAdapter.headerValues.remove(cmpLineId);
            lineAdapter.holders.remove(cmpLineId);
        }

        activity.lineAdapter.selectedHolder = null;
        activity.expenseList.lines.remove(whichLine);
        DetailAdapter adapter = activity.lineAdapter;
        adapter.model = activity.expenseList;
        adapter.currencies = activity.currencyList;
        if (item.status != 12) {
            isExpense = true;
        } else {
            isExpense = false;
        }
        if(!isExpense){
            if (adapter.getItemCount() == 0) {
                activity.totalLines.setText("0");
                activity.lineTotal.setText(DecimalSeparatorFilter.formatZeroAmount());
                activity.lineDeleteBtn.setVisibility(View.GONE);
                activity.loadDocBtn.setVisibility(View.GONE);
                activity.loadDocBtn2.setVisibility(View.GONE);
                activity.allowanceIcon.setVisibility(View.GONE);
                activity.cameraBtn.setEnabled(false);
            }

            activity.lineAdapter.notifyDataSetChanged();
        }
        return isExpense;
    }

    /**
     * A lone empty line (see isOnlyEmptyLine) skips every check and is valid. Otherwise the result
     * is false without a dialog when there is no adapter or selected holder. Missing items are
     * appended after the base message, for example empty notes on a cost type requiring them plus
     * an empty payment code give base plus " :, " plus the notes label plus ", " plus the payment
     * label.
     */
    public static boolean validateLine(AddDetailActivity activity, ExpenseLine lineItem) {
        StringBuilder resMsg;
        boolean isValid = true;
        if (!activity.isOnlyEmptyLine()) {
            resMsg = new StringBuilder();
            resMsg.append(activity.getResources().getString(R.string.expense_error_message_f));
            resMsg.append(" :");
            isValid = false;
            if (activity.lineAdapter != null && activity.lineAdapter.selectedHolder != null) {
                DimItem condItem = lineItem.costType;
                if (condItem != null) {
                    if (condItem.notesRequired && lineItem.notes.isEmpty()) {
                        resMsg.append(", ");
                        resMsg.append(activity.getString(R.string.add_notes));
                        isValid = false;
                    } else {
                        // A satisfied notes rule resets the result to valid; every later failed
                        // check sets it back to false, so only the checks after this one can make
                        // the line invalid again.
                        isValid = true;
                    }
                    if (condItem.receiptRequired && lineItem.attachmentId1 == 0 && lineItem.attachmentId2 == 0 && activity.fileBytesByLine.get(lineItem.lineId) == null) {
                        resMsg.append(", ");
                        resMsg.append(activity.getString(R.string.receipt_missing));
                        isValid = false;
                    }
                } else {
                    isValid = true;
                }
                if (lineItem.getPaymentCode().isEmpty()) {
                    resMsg.append(", ");
                    resMsg.append(activity.getString(R.string.payment_method));
                    isValid = false;
                }

                // Each required header with a non-empty id must have an entry for the current line
                // in the adapter's dimension values; headers that are not required or have an
                // empty id always pass.
                for (int j = 0; j < activity.expenseList.headers.size(); j++) {
                    boolean containsDim = false;
                    if (activity.expenseList.headers.get(j).required) {
                        String dim = activity.expenseList.headers.get(j).id;
                        if (!dim.isEmpty()) {
                            if (activity.lineAdapter.headerValues.size() > 0) {
                                Map<String, DimensionItem> retsComs = activity.lineAdapter.headerValues.get(activity.currentLine.lineId);
                                if (retsComs != null && retsComs.containsKey(dim)) {
                                    containsDim = true;
                                }
                            }
                        } else {
                            containsDim = true;
                        }
                    } else {
                        containsDim = true;
                    }

                    if (!containsDim) {
                        resMsg.append(", ");
                        resMsg.append(activity.expenseList.headers.get(j).title);
                        isValid = false;
                    }
                }

                if (!isValid) {
                    String title = activity.getResources().getString(R.string.filed_missing_tittle);
                    AlertDialogManager.getInstance().showDialog(activity.hostActivity,title,
                            resMsg.toString(), activity.getResources().getString(R.string.ok), "",
                            null);
                }
            }
        }

        return isValid;
    }

    /**
     * The line's description is refreshed before the connection check, and nothing is sent
     * offline. A lone empty line is not posted; only its queued images are uploaded through
     * sendNextAttachment. Otherwise every adapter line is posted with its dimension string, and
     * the result returns as tag 105 with addingLine false.
     */
    public static void submitLines(AddDetailActivity activity) {
        ExpenseLine newLine = activity.currentLine;
        newLine.description = activity.lineAdapter.updateLineAmount(activity.currentLine);
        if(!ConnectionChecker.getInstance(activity.hostActivity).isConnected())
            return;
        activity.notesByLine = null;

        if(activity.isOnlyEmptyLine()) {
            activity.addingLine = false;
            activity.needsSave = false;
            activity.saving = false;
            activity.sendNextAttachment();
        } else {
            if(activity.lineAdapter.headerValues.size() > 0){
                activity.notesByLine =  new HashMap<>();
                // Builds each line's dimension string in the map's iteration order; lines whose
                // dimension map is empty get no entry and are posted with a null dimension string.
                for (Map.Entry<Integer, Map<String, DimensionItem>> entry : activity.lineAdapter.headerValues.entrySet()) {
                    int key = entry.getKey();
                    Map<String, DimensionItem> retsCom = activity.lineAdapter.headerValues.get(key);
                    StringBuilder sb = null;
                    for (Map.Entry<String, DimensionItem> entryRC : retsCom.entrySet()) {
                        DimensionItem rc = retsCom.get(entryRC.getKey());
                        if(sb == null) {
                            sb = new StringBuilder();
                        } else {
                            sb.append(",");
                        }
                        sb.append(rc.header.code);
                        sb.append("=");
                        sb.append("{");
                        sb.append(rc.value);
                        sb.append("}");
                    }
                    if(sb != null) {
                        activity.notesByLine.put(key, sb.toString());
                    }
                }
            }
            PostingRequest request = new PostingRequest();
            for (int i = 0; i < activity.lineAdapter.getItemCount(); i++) {
                ExpenseLine bindingItem = activity.lineAdapter.getLine(i);

                String pr = null;
                if(activity.notesByLine != null && activity.notesByLine.containsKey(bindingItem.lineId)) {
                    pr = activity.notesByLine.get(bindingItem.lineId);
                }

                PostingField expense = ExpenseUtils.createExpenseRequest(bindingItem.lineId, bindingItem.date, bindingItem.travelId, bindingItem.costTypeCode, bindingItem.description, bindingItem.notes, bindingItem.getPaymentCode(), bindingItem.getCurrencyCode(), bindingItem.getQuantity() , bindingItem.getAmount(), pr, bindingItem.getExchangeRate(), bindingItem.getLineAmount(), bindingItem.cardId, bindingItem.ownKm, bindingItem.getTypeId(), bindingItem.ledgerAccount, bindingItem.markInvoice, bindingItem.getLineMarkingId());
                request.items.add(expense);
            }
            activity.saving = false;
            AllowanceSubmitter.submitLines( activity.hostActivity, activity.serviceCallback, newLine.headerId, request, null, activity.expenseLocked);
        }
    }

    /**
     * Returns true whenever the line's cost type is an allowance, even when offline or while a
     * progress dialog blocks the request; the cost type must not be null. Request 14 carries the
     * line id and cost type code, and the AllowanceItem branch of serviceCallback is where the
     * allowance dialog is built.
     */
    public boolean handleAllowanceIcon(ExpenseLine expLine) {
        if(expLine.costType.allowance) {
            if ( ConnectionChecker.getInstance(hostActivity).isConnected() ) {
                if (!ProgressDialog.isDialogShowing()) {
                    AllowanceSubmitter.prepare(serviceCallback, expLine.headerId);
                    AllowanceSubmitter.params.putInt("InvLineId", expLine.lineId);
                    AllowanceSubmitter.params.putString("CostType", expLine.costTypeCode);
                    ProgressDialog.showDialog(hostActivity);
                    AllowanceSubmitter.service(serviceCallback).send(14, AllowanceSubmitter.params, new Object[]{null});
                }
            }
            return true;
        }

        return false;
    }

    /**
     * Builds a three-option dialog (camera, gallery, cancel) on the shared ExpenseDialogs
     * instance, replacing whatever dialog it held; the camera and gallery listeners get an
     * ExpenseLookupListener bound to this screen.
     */
    public final void showImageSourceDialog() {
        ExpenseDialogs dialogs = ExpenseDialogs.getInstance();
        Activity context = hostActivity;
        ExpenseLookupListener listener = new ExpenseLookupListener(this);
        dialogs.dialog = new Dialog(context);
        dialogs.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogs.dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialogs.dialog.setContentView(R.layout.image_capture_dialoge);
        dialogs.dialog.setCanceledOnTouchOutside(true);
        dialogs.dialog.setCancelable(true);
        TextView cameraText = (TextView) dialogs.dialog.findViewById(R.id.mCameraTextView);
        TextView galleryText = (TextView) dialogs.dialog.findViewById(R.id.mGalleryTextView);
        TextView cancelText = (TextView) dialogs.dialog.findViewById(R.id.mCancelTextView);
        cameraText.setOnClickListener(new CameraClickListener(dialogs, listener));
        galleryText.setOnClickListener(new GalleryClickListener(dialogs, listener));
        cancelText.setOnClickListener(new CancelClickListener(dialogs));
        dialogs.dialog.setOnDismissListener(new CaptureDismissListener(dialogs));
        dialogs.dialog.show();
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onCreate(Bundle savedInstanceState) {
        // currentLine must be read from the intent before bindViews, which reads its status, ids
        // and header id; hostActivity is set first for the same reason, because bindViews passes
        // it to the adapter and the connection check. Any exception is shown as a long toast.
        super.onCreate(savedInstanceState);
        try {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            setContentView(R.layout.activity_add_detail_expense);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (getIntent().hasExtra("currencyList"))
                currencyList = (ArrayList<Currency>) getIntent().getSerializableExtra("currencyList");
            currentLine = (ExpenseLine) getIntent().getSerializableExtra("expLine");
            expenseLocked = currentLine.locked;
            notLinkedCount = getIntent().getIntExtra("notlinkedCount", 0);
            sendBack = getIntent().getBooleanExtra("sendBack", false);
            // needsSave lets sendNextAttachment link the line's existing attachment ids once the
            // line has been saved; it applies only to unsaved lines whose status is not 12.
            if (currentLine.status != 12 && currentLine.lineId == 0)
                needsSave = true;
            hostActivity = this;
            ExpenseUtils.currentActivity = this;
            ExpenseUtils.messageActivity = this;
            bindViews();
        } catch (Exception e) {
            e.printStackTrace();
            ExpenseUtils.showLongToast(hostActivity, e.getMessage());
        }
    }

    /**
     * Registers this screen again as the current one so shared helpers address it after returning
     * from another activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        ExpenseUtils.currentActivity = hostActivity;
        ExpenseUtils.messageActivity = hostActivity;

        ExpenseUtils.registerActivity(hostActivity);
    }

    public final void bindViews() {
        backButton = (ImageView) findViewById(R.id.back_button);
        progressBar = (ProgressBar) findViewById(R.id.progress_circular);
        companyName = (TextView) findViewById(R.id.company_name);
        userName = (TextView) findViewById(R.id.user_name);
        totalInfoLayout = (LinearLayout) findViewById(R.id.total_info_ll);
        lineTotal = (TextView) findViewById(R.id.line_total);
        currencyLine = (TextView) findViewById(R.id.currency_line);
        lineDeleteBtn = (ImageView) findViewById(R.id.line_delete);
        allowanceIcon = (ImageView) findViewById(R.id.allownce_icon);
        lineNotesBtn = (ImageView) findViewById(R.id.line_notes);
        loadDocBtn = (ImageView) findViewById(R.id.load_doc);
        loadDocBtn2 = (ImageView) findViewById(R.id.load_doc_2);

        linesPager = (ViewPager2) findViewById(R.id.lines);
        RelativeLayout buttonsRl = (RelativeLayout) findViewById(R.id.buttons_rl);
        buttonsLayout = (LinearLayout) findViewById(R.id.buttons);
        totalLines = (TextView) findViewById(R.id.total_lines);
        addLineBtn = (Button) findViewById(R.id.add_line_btn);
        keyboard = (NumericKeyboard) findViewById(R.id.keyboard);
        submitSaveBtn = (ImageView) findViewById(R.id.submit_save);
        notesBtn = (ImageView) findViewById(R.id.notes_btn);
        attachmentBtn = (ImageView) findViewById(R.id.attachment);
        attachmentCount = (TextView) findViewById(R.id.attachment_count);
        cameraBtn = (ImageView) findViewById(R.id.camera);
        plusBtn = (ImageView) findViewById(R.id.plus);
        // Camera and plus stay disabled until data is loaded, except that the camera is enabled
        // below for an unsaved line whose status is not 12.
        cameraBtn.setEnabled(false);
        plusBtn.setEnabled(false);
        attachmentBtn.setEnabled(notLinkedCount > 0);
        attachmentCount.setText(String.valueOf(notLinkedCount));

        backButton.setOnClickListener(clickListener);
        lineDeleteBtn.setOnClickListener(clickListener);
        allowanceIcon.setOnClickListener(clickListener);
        lineNotesBtn.setOnClickListener(clickListener);
        loadDocBtn.setOnClickListener(clickListener);
        loadDocBtn2.setOnClickListener(clickListener);

        submitSaveBtn.setOnClickListener(clickListener);
        attachmentBtn.setOnClickListener(clickListener);
        cameraBtn.setOnClickListener(clickListener);
        notesBtn.setEnabled(true);
        notesBtn.setOnClickListener(clickListener);

        userName.setText(AppState.currentExpense.userName);
        companyName.setText(AppState.serverUrl);
         // Status 12 shows the add line button, counter and totals; any other non-zero status
         // shows the counter but hides the button bar and the save button; status 0 keeps the
         // layout defaults.
         if(currentLine.status == 12) {
             addLineBtn.setVisibility(View.VISIBLE);
             totalLines.setVisibility(View.VISIBLE);
             totalInfoLayout.setVisibility(View.VISIBLE);
        } else if(currentLine.status != 0){
            totalLines.setVisibility(View.VISIBLE);
            buttonsLayout.setVisibility(View.GONE);
            submitSaveBtn.setVisibility(View.GONE);
        }
        addLineBtn.setOnClickListener(clickListener);
        if (currentLine.status != 12 && currentLine.lineId == 0)
            cameraBtn.setEnabled(true);
        lineAdapter = new DetailAdapter(hostActivity, topListener);
        // The load request (7) is sent only when online and no progress dialog is showing; its
        // CompanyData answer builds the pager in serviceCallback.
        if (ConnectionChecker.getInstance(hostActivity).isConnected()){
            if (!ProgressDialog.isDialogShowing()) {
                AllowanceSubmitter.prepare(serviceCallback, currentLine.headerId);
                AllowanceSubmitter.params.putInt("InvLineId", currentLine.lineId);
                ProgressDialog.showDialog(hostActivity);
                AllowanceSubmitter.service(serviceCallback).send(7, AllowanceSubmitter.params, new Object[]{null});
            }
        }
    }

    /**
     * True only for exactly one line with no cost type, a blank description, an amount equal to
     * the formatted zero and queued image bytes. validateLine and submitLines treat such a line as
     * nothing but images to upload.
     */
    public final boolean isOnlyEmptyLine() {
        if (lineAdapter.getItemCount() == 1) {
            ExpenseLine item = lineAdapter.getLine(0);
            return item.costType == null &&
                    item.description.trim().isEmpty() &&
                    item.getAmount().equalsIgnoreCase(DecimalSeparatorFilter.formatZeroAmount()) &&
                    fileBytesByLine.get(item.lineId) != null;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than OK are reported as a toast, except a cancelled crop (203), which goes
        // on so the uncropped image is still used.
        if (resultCode != Activity.RESULT_OK && !(resultCode == Activity.RESULT_CANCELED && requestCode == 203)) {
            ExpenseUtils.showLongToast( hostActivity,"requetcode: " + requestCode + " resultcode: " + resultCode);
        } else {
            switch (requestCode) {
                // Request 12 returns an updated line and unlinked count. The ids go to currentLine
                // and to the adapter's current line; needsSave is set for an empty list or an
                // unsaved line with status other than 12 so the ids are linked later. For example
                // attachmentId1 9, attachmentId2 0 and nothing queued show only the first document
                // button and keep the camera enabled.
                case 12:
                    if (data != null && data.hasExtra("expLine")) {
                        ExpenseLine newLine = (ExpenseLine) data.getExtras().get("expLine");
                        currentLine.attachmentId1 = newLine.attachmentId1;
                        currentLine.attachmentId2 = newLine.attachmentId2;
                        if(lineAdapter.getItemCount() > 0) {
                            lineAdapter.getCurrentLine().attachmentId1 = newLine.attachmentId1;
                            lineAdapter.getCurrentLine().attachmentId2 = newLine.attachmentId2;
                        }
                        notLinkedCount = data.getExtras().getInt("notlinkedCount", 0);
                        attachmentBtn.setEnabled(notLinkedCount > 0);
                        attachmentCount.setText(String.valueOf(notLinkedCount));
                        Map<Integer, byte[]> filesBytes;
                        filesBytes = fileBytesByLine.get(currentLine.lineId);
                        if (filesBytes == null)
                            filesBytes = new HashMap<>();
                        if (expenseList.lines.size() != 0) {
                            if (currentLine.status != 12 && currentLine.lineId == 0)
                                needsSave = true;
                        } else {
                            needsSave = true;
                        }

                        if (currentLine.attachmentId1 > 0) {
                            loadDocBtn.setVisibility(View.VISIBLE);
                        } else {
                            if (filesBytes.size() == 0 || !filesBytes.containsKey(1)) {
                                loadDocBtn.setVisibility(View.GONE);
                            }
                        }
                        if (currentLine.attachmentId2 > 0) {
                            loadDocBtn2.setVisibility(View.VISIBLE);
                        } else {
                            if (filesBytes.size() == 0 || !filesBytes.containsKey(2)) {
                                loadDocBtn2.setVisibility(View.GONE);
                            }
                        }
                        // The camera stays enabled only with fewer than two queued images and at
                        // least one free attachment id slot.
                        cameraBtn.setEnabled(filesBytes.size() < 2 && (currentLine.attachmentId1 == 0 || currentLine.attachmentId2 == 0));
                        if (filesBytes.size() >= 2) {
                            loadDocBtn.setVisibility(View.VISIBLE);
                            loadDocBtn2.setVisibility(View.VISIBLE);
                        } else if (filesBytes.size() == 1) {
                            if (!filesBytes.containsKey(2)) {
                                loadDocBtn.setVisibility(View.VISIBLE);
                            } else {
                                loadDocBtn2.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;
                case 34: {
                    // The permission result may also arrive here under code 34; the source dialog
                    // opens only when all permissions are now granted.
                    if (PermissionHelper.hasPermissions(hostActivity)) {
                        showImageSourceDialog();
                    }
                    break;
                }
                case 203:
                    // handle result of CropImageActivity
                    try {
                        Map<Integer, byte[]> filesBytes;
                        Map<Integer, String> fileNames;
                        Map<Integer, File> files;
                        filesBytes = fileBytesByLine.get(currentLine.lineId);
                        files = filesByLine.get(currentLine.lineId);
                        fileNames = fileNamesByLine.get(currentLine.lineId);
                        if (filesBytes == null)
                            filesBytes = new HashMap<>();
                        if (files == null)
                            files = new HashMap<>();
                        if (fileNames == null)
                            fileNames = new HashMap<>();
                        // Each path compresses the image through ExpenseUtils.loadCompressedImage
                        // with its own numeric argument; on SDK 29 and above the image is first
                        // copied into the cache by ImageStore and the cached path is used.
                        if (resultCode == Activity.RESULT_OK) {
                            if (data != null) {
                                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                                cropUri = result.getUri();
                                if(Build.VERSION.SDK_INT >= 29) {
                                    cachedUri = ImageStore.getInstance(hostActivity).copyToCache(String.valueOf(cropUri), files.get(attachmentType), fileNames.get(attachmentType), false);
                                    filesBytes.put(attachmentType, ExpenseUtils.loadCompressedImage(Uri.parse(cachedUri), hostActivity, 75));
                                } else {
                                    filesBytes.put(attachmentType, ExpenseUtils.loadCompressedImage(cropUri, hostActivity, 80));
                                }
                            }
                        } else  {
                            // crop cancelled: keep the original picture
                            if(Build.VERSION.SDK_INT >= 29) {
                                cachedUri = ImageStore.getInstance(hostActivity).copyToCache(String.valueOf(cameraUri), files.get(attachmentType), fileNames.get(attachmentType), false);
                                filesBytes.put(attachmentType, ExpenseUtils.loadCompressedImage(Uri.parse(cachedUri), hostActivity, 70));
                            } else {
                                filesBytes.put(attachmentType, ExpenseUtils.loadCompressedImage(cameraUri, hostActivity, 70));
                            }
                        }
                        // The slot's document button is shown and the camera is disabled once both
                        // document buttons are visible.
                        if (attachmentType == 2) {
                            loadDocBtn2.setVisibility(View.VISIBLE);
                        } else {
                            loadDocBtn.setVisibility(View.VISIBLE);
                        }
                        cameraBtn.setEnabled(!(loadDocBtn.getVisibility() == View.VISIBLE && loadDocBtn2.getVisibility() == View.VISIBLE));

                        fileBytesByLine.put(currentLine.lineId, filesBytes);
                        fileNamesByLine.put(currentLine.lineId, fileNames);
                        filesByLine.put(currentLine.lineId, files);

                        // Saved lines upload at once with retry true; images of an unsaved line
                        // stay queued until the 105 result gives the line an id.
                        if (currentLine.lineId > 0) {
                            uploadAttachment(currentLine, fileNames.get(attachmentType), filesBytes.get(attachmentType), true, attachmentType);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ExpenseUtils.showLongToast(hostActivity, e.getMessage());
                    }

                    break;
            }
        }
    }

    /**
     * The first line in adapter order with queued bytes becomes attachmentLine. The order of work
     * is: link document 1 of the current line, link document 2, upload slot 1, then slot 2.
     * sentFirstDoc and sentSecondDoc make each link happen at most once per screen. Returns the
     * sending flag, which callers use to hold back the result dialog; offline it returns false
     * with attachmentLine null.
     */
    public final boolean sendNextAttachment() {
        sending = false;
        attachmentLine = null;
        if (ConnectionChecker.getInstance(hostActivity).isConnected()) {
            Map<Integer, String> fileNames = null;
            Map<Integer, byte[]> filesBytes = null;
            for(int i = 0; i < lineAdapter.getItemCount(); i++) {
                attachmentLine = lineAdapter.getLine(i);
                if((filesBytes = fileBytesByLine.get(attachmentLine.lineId)) != null) {
                    fileNames = fileNamesByLine.get(attachmentLine.lineId);
                    break;
                }
            }
            if (needsSave && !sentFirstDoc && currentLine.attachmentId1 != 0) {
                pendingAttachmentType = 1;
                sending = true;
                sentFirstDoc = true;
                AllowanceSubmitter.linkDocument(hostActivity, serviceCallback, currentLine.headerId, currentLine.lineId, 1, currentLine.attachmentId1);
            } else if (needsSave && !sentSecondDoc && currentLine.attachmentId2 != 0) {
                pendingAttachmentType = 2;
                sending = true;
                sentSecondDoc = true;
                AllowanceSubmitter.linkDocument(hostActivity, serviceCallback, currentLine.headerId, currentLine.lineId, 2, currentLine.attachmentId2);
            } else if (filesBytes != null && filesBytes.size() > 0) {
                if (filesBytes.containsKey(1)) {
                    pendingAttachmentType = 1;
                    sending = true;
                    uploadAttachment(attachmentLine, fileNames.get(pendingAttachmentType), filesBytes.get(1), false, pendingAttachmentType);
                } else if (filesBytes.containsKey(2)) {
                    pendingAttachmentType = 2;
                    uploadAttachment(attachmentLine, fileNames.get(pendingAttachmentType), filesBytes.get(2), false, pendingAttachmentType);
                }else {
                    attachmentLine = null;
                    pendingAttachmentType = -1;
                }
            } else {
                attachmentLine = null;
                pendingAttachmentType = -1;
            }
        }
        return sending;
    }

    public final void uploadAttachment(ExpenseLine currentLine, String fileName, byte[] attachment, boolean retry, int attachmentType) {
        JsonObject expenseDetail;
        JsonArray request;
        expenseDetail = new JsonObject();
        expenseDetail.addProperty("fileName", fileName);
        request = new JsonArray();

        ProgressDialog.showDialog(hostActivity);
        try {
            // Each signed byte becomes an int from 0 to 255, for example -1 becomes 255, -128
            // becomes 128 and 5 stays 5.
            for(byte b: attachment) {
                //to bypass value range sign int for array
                Integer n = (b & 0xff);
                request.add(n == null ? JsonNull.INSTANCE : new JsonPrimitive(n));
            }
            expenseDetail.add("Buffer", request);

        } catch (Exception e) {
            e.printStackTrace();
            ExpenseUtils.showLongToast(hostActivity, e.getMessage());
        }
        // The line, slot and retry flag are stored before sending because the 111 result reads
        // them to record the id and to decide whether a dialog is shown.
        sending = true;
        replaceAttachment = retry;
        pendingAttachmentType = attachmentType;
        this.attachmentLine = currentLine;
        // The image goes as "FileBuff" holding the file name and the byte array, with the line id
        // and "AttachmentSequence" set to the slot, in request 9 tagged 111.
        AllowanceSubmitter.prepare(serviceCallback, currentLine.headerId);
        AllowanceSubmitter.params.putInt("InvLineId", currentLine.lineId);
        AllowanceSubmitter.params.putInt("AttachmentSequence", attachmentType);
        AllowanceSubmitter.params.params.put("FileBuff", expenseDetail);
        ProgressDialog.showDialog(hostActivity);
        AllowanceSubmitter.service(serviceCallback).send(9, AllowanceSubmitter.params, 111);
    }

    public final void setupPager() {
        if(lineAdapter == null)
            lineAdapter = new DetailAdapter(hostActivity, topListener);
        lineAdapter.keyboard = keyboard;
        lineAdapter.progressBar = progressBar;
        lineAdapter.iconView = notesBtn;
        lineAdapter.model = expenseList;
        lineAdapter.currencies = currencyList;
        submitSaveBtn.setVisibility(View.VISIBLE);

        // With more than one line every page stays bound offscreen, so the adapter's holders for
        // all lines remain available.
        if (expenseList.lines.size() > 1) {
            linesPager.setOffscreenPageLimit(expenseList.lines.size());
        }

        // The page callback is registered before the adapter is set.
        linesPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // The counter shows position plus one over the line count, for example "2/5" on
                // the second of five pages, and is only updated while visible.
                if (totalLines.getVisibility() == View.VISIBLE && lineAdapter.getItemCount() > 0) {
                    totalLines.setText((position + 1) + "/" + lineAdapter.getItemCount());
                }
                if (lineAdapter.getItemCount() > 0) {
                    lineAdapter.selectedPosition = position;
                    currentLine = lineAdapter.getLine(position);
                    if (currentLine.status == 12) {
                        lineDeleteBtn.setVisibility(View.VISIBLE);
                    }
                    submitSaveBtn.setEnabled(true);
                    // The selected holder is looked up by line id, so holders must be keyed by the
                    // current line id; the 105 branch re-keys them for that reason.
                    lineAdapter.selectedHolder = lineAdapter.holders.get(currentLine.lineId);
                    updateNotesIcon(currentLine);
                    // The allowance icon also appears when allowance data is already stored for
                    // the line, even if its cost type is no longer an allowance.
                    if(currentLine.costType != null && (currentLine.costType.allowance || allowancesByLine.containsKey(currentLine.lineId))) {
                        allowanceIcon.setVisibility(View.VISIBLE);
                        lineAdapter.setAllowanceMode(currentLine, false);
                    } else {
                        allowanceIcon.setVisibility(View.GONE);
                        lineAdapter.setAllowanceMode(currentLine, true);
                    }

                    if(countAttachments(AddDetailActivity.this, currentLine.lineId) > 1) {
                        cameraBtn.setEnabled(false);
                    } else {

                        Map<Integer, byte[]> filesBytes = fileBytesByLine.get(currentLine.lineId);
                        if (filesBytes != null) {
                            if (filesBytes.containsKey(1)) {
                                loadDocBtn.setVisibility(View.VISIBLE);
                            }
                            if (filesBytes.containsKey(2)) {
                                loadDocBtn2.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // After counting, the camera is enabled unless both document buttons are
                    // visible, overriding the count-based disable above.
                    cameraBtn.setEnabled((loadDocBtn.getVisibility() != View.VISIBLE || loadDocBtn2.getVisibility() != View.VISIBLE));
                    lineTotal.setText(lineAdapter.getLineTotal());
                } else {
                    // An empty adapter resets the header to a zero state with "0/0" and disables
                    // camera and save.
                    lineDeleteBtn.setVisibility(View.GONE);
                    loadDocBtn.setVisibility(View.GONE);
                    loadDocBtn2.setVisibility(View.GONE);
                    lineTotal.setText(DecimalSeparatorFilter.formatZeroAmount());
                    allowanceIcon.setVisibility(View.GONE);
                    notesBtn.setSelected(false);
                    cameraBtn.setEnabled(false);
                    submitSaveBtn.setEnabled(false);
                    totalLines.setText("0/0");
                    lineNotesBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {}
        });
        linesPager.setAdapter(lineAdapter);
        linesPager.setUserInputEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // The first back press only hides a visible numeric keyboard; otherwise a screen started
        // with sendBack returns RESULT_OK with dataSent under "On Data Sent" before finishing.
        if (keyboard != null && keyboard.getVisibility() == View.VISIBLE) {
            keyboard.hide();
        } else {
            if (sendBack) {
                Intent iParam = new Intent();
                iParam.putExtra("On Data Sent", dataSent);
                setResult(Activity.RESULT_OK, iParam);
            }
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses the progress dialog, the shared ExpenseDialogs dialog and the bottom sheet so
        // none of them stays on screen after the activity is destroyed.
        super.onDestroy();
        ProgressDialog.dismissFor(hostActivity);
        ExpenseDialogs.getInstance().hideDialog();
        ExpenseSheetManager.getInstance().dismissSheet();
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        String rationale;
        switch (requestCode) {
            // Code 34 comes from the camera click. Only the first result is checked: granted opens
            // the image source dialog; denied shows the rationale with a settings button and no
            // permission list; an empty result does nothing.
            case 34:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        showImageSourceDialog();
                    } else {
                        rationale = getString(R.string.permission_rationale);
                        PermissionHelper.showRationale(hostActivity, null, hostActivity.getString(R.string.settings), rationale);
                    }
                }
                break;
        }
    }
}
