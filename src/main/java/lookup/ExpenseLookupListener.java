package lookup;

import android.net.Uri;

import dk.garnonor.navidocexpense.MainLoginActivity;
import dk.garnonor.navidocexpense.activities.AddDetailActivity;
import dk.garnonor.navidocexpense.activities.ExpenseListsActivity;
import dk.garnonor.navidocexpense.activities.InvoiceDetailActivity;
import dk.garnonor.navidocexpense.activities.SearchActivity;

import api.AllowanceSubmitter;

import app.events.ExpenseDialogs;
import app.events.ExpenseSheetManager;
import app.expense.AppState;
import app.expense.PhotoFileHelper;
import app.expense.PreferenceStore;
import app.expense.ProgressDialog;
import app.model.CategoryItem;

import network.ConnectionChecker;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Dialog and sheet listener of several screens; the constructor fixes the kind. 0 login: the
 * forgot-password name asks the server to reset the password. 1 expense lists: the picked user
 * entry becomes current and its lines load. 2 add detail: image source chooser and notes editor.
 * 3 search: an alert click runs the search again. 4 invoice detail: a delete reason sends the
 * delete request, and the result alert leaves the screen.
 */
public final class ExpenseLookupListener implements ExpenseDialogs.ImageSourceChooser, ExpenseDialogs.ActionCallback, ExpenseSheetManager.EventListener {
    public final int kind;
    public final Object target;

    public ExpenseLookupListener(MainLoginActivity activity) {
        this.kind = 0;
        this.target = activity;
    }

    public ExpenseLookupListener(ExpenseListsActivity activity) {
        this.kind = 1;
        this.target = activity;
    }

    public ExpenseLookupListener(AddDetailActivity activity) {
        this.kind = 2;
        this.target = activity;
    }

    public ExpenseLookupListener(SearchActivity activity) {
        this.kind = 3;
        this.target = activity;
    }

    public ExpenseLookupListener(InvoiceDetailActivity activity) {
        this.kind = 4;
        this.target = activity;
    }

    /**
     * Image source of the add detail screen, "Camera" or "Gallery". The picture goes into the
     * first free slot of the current line: slot 1 when it has neither a server attachment nor a
     * pending image, else slot 2.
     */
    public void select(String source) {
        AddDetailActivity activity = (AddDetailActivity) this.target;
        Map<Integer, byte[]> pending = activity.fileBytesByLine.get(activity.currentLine.lineId);
        activity.attachmentType = (activity.currentLine.attachmentId1 == 0 && (pending == null || !pending.containsKey(1))) ? 1 : 2;
        // The slot's file name is what the crop result's cache copy and the upload are named.
        String fileName = PhotoFileHelper.createPhotoFileName(activity.attachmentType);
        Map<Integer, String> fileNames = activity.fileNamesByLine.get(activity.currentLine.lineId);
        if (fileNames == null) {
            fileNames = new HashMap<>();
            activity.fileNamesByLine.put(activity.currentLine.lineId, fileNames);
        }
        fileNames.put(activity.attachmentType, fileName);

        if (source.equalsIgnoreCase("Camera")) {
            // The camera writes into a new photo file, whose URI the camera result reads back
            // from pref_user_photo_local.
            File photoFile = PhotoFileHelper.getPhotoFile(activity, fileName);
            Uri photoUri = Uri.fromFile(photoFile);
            PreferenceStore.getInstance().saveString("pref_user_photo_local", photoUri.toString());
            activity.cameraLauncher.launch(photoUri);
        } else {
            activity.pickImageLauncher.launch("image/*");
        }
    }

    @Override
    public void onEvent(String event, Object... args) {
        switch (this.kind) {
            case 0: {
                MainLoginActivity activity = (MainLoginActivity) this.target;
                // The server's answer arrives at loginCallback as "On Data Sent", which shows it.
                if (event.equalsIgnoreCase("clicked")) {
                    AllowanceSubmitter.forgotPassword(activity, activity.loginCallback, (String) args[0]);
                }
                break;
            }
            case 1: {
                ExpenseListsActivity activity = (ExpenseListsActivity) this.target;
                if (event.equalsIgnoreCase("clicked")) {
                    CategoryItem item = (CategoryItem) args[0];
                    AppState.currentExpense = item;
                    activity.userNameText.setText(item.userName);
                    activity.fetchLines(item.id, "");
                }
                break;
            }
            case 2: {
                AddDetailActivity activity = (AddDetailActivity) this.target;
                // The notes editor reports the typed notes of the current line.
                if (event.equalsIgnoreCase("clicked")) {
                    activity.currentLine.notes = (String) args[0];
                    activity.updateNotesIcon(activity.currentLine);
                }
                break;
            }
            case 3: {
                SearchActivity activity = (SearchActivity) this.target;
                if (event.equalsIgnoreCase("alertClicked")) {
                    activity.runSearch(activity.globalSearchEdit.getText().toString(), activity.pageNo, activity.pageSize);
                }
                break;
            }
            default: {
                InvoiceDetailActivity activity = (InvoiceDetailActivity) this.target;
                if (event.equalsIgnoreCase("clicked")) {
                    activity.reason = (String) args[0];
                    // The reply comes back to responseListener as "On Data Sent" with code 117.
                    if (!activity.reason.isEmpty() && ConnectionChecker.getInstance(activity).isConnected()) {
                        AllowanceSubmitter.prepare(activity.responseListener, activity.expLine.headerId);
                        AllowanceSubmitter.params.putString("Comments", activity.reason);
                        ProgressDialog.showDialog(activity.hostActivity);
                        AllowanceSubmitter.service(activity.responseListener).send(9, AllowanceSubmitter.params, 117);
                    }
                } else if (event.equalsIgnoreCase("alertClicked")) {
                    activity.onBackPressed();
                }
                break;
            }
        }
    }
}
