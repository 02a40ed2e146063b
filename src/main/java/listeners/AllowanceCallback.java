/*
 * Dispatches dialog events for an expense line's add-detail screen, picking one of three
 * behaviours by the type fixed at construction. Type 0 stores or discards an allowance item
 * together with the line's notes. Type 1 removes an attachment, either through the server or
 * locally. Any other type closes the screen after a confirmed alert. Every branch works on the
 * AddDetailActivity reached through owner.activity and changes its current line, allowance map and
 * buttons directly, so types 0 and 1 need the activity's currentLine to be set when an event
 * arrives.
 */
package listeners;

import android.view.View;
import android.widget.ImageView;

import app.adapters.DetailAdapter;
import app.model.Attachment;
import dk.garnonor.navidocexpense.activities.AddDetailActivity;
import dk.garnonor.navidocexpense.activities.AddDetailActivity.ExpenseHandler;
import app.events.ExpenseDialogs;
import app.expense.ExpenseUtils;
import app.model.AllowanceItem;
import network.ConnectionChecker;
import api.AllowanceSubmitter;

public final class AllowanceCallback implements ExpenseDialogs.ActionCallback {
    /**
     * Selects the branch in onEvent: 0 for allowance results, 1 for image removal, and any other
     * value for the closing alert.
     */
    public final int type;
    /**
     * Handler whose activity field gives the AddDetailActivity that every branch reads and
     * updates.
     */
    public final ExpenseHandler owner;

    public AllowanceCallback(ExpenseHandler owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void onEvent(String event, Object[] dataFromServer) {
        // Event names are compared case-insensitively, and an event the selected branch does not
        // handle is ignored without effect.
        switch (this.type) {
            case 0:
                ExpenseHandler expenseHandler = this.owner;

                if ((event.equalsIgnoreCase("allownceAdded"))) {
                    // dataFromServer[0] carries the comment (the line's notes) and [1] carries the
                    // allowance item.
                    AllowanceItem newItem = (AllowanceItem) dataFromServer[1];

                    expenseHandler.activity.currentLine.notes = (String) dataFromServer[0];
                    expenseHandler.activity.updateNotesIcon(expenseHandler.activity.currentLine);

                    // The item is stored and applied only when both category and reason are
                    // non-empty. Otherwise only the notes and notes icon change.
                    if (!newItem.fromDate.isEmpty() && !newItem.toDate.isEmpty()) {
                        // Reached only when both fromDate and toDate of the item are non-empty;
                        // the item replaces any earlier entry for the same lineId, and
                        // allowanceDirty becomes true, the flag the not-added branch resets to
                        // false.
                        expenseHandler.activity.allowancesByLine.put(expenseHandler.activity.currentLine.lineId, newItem);
                        expenseHandler.activity.allowanceDirty = true;

                        if (expenseHandler.activity.lineAdapter != null) {
                            DetailAdapter detailAdapter = expenseHandler.activity.lineAdapter;
                            String allowanceName = newItem.name;
                        }

                        // keepSaving is cleared first and set again only on the submit path, so
                        // after this block it is true exactly when submitLines was called here.
                        expenseHandler.activity.keepSaving = false;

                        // A line with lineId 0 that passes validateLine is submitted through
                        // submitLines; an existing line, or a new line that fails validation, goes
                        // to saveAllowance instead. Example: lineId 0 with a line that fails
                        // validation ends in saveAllowance with keepSaving false.
                        if (expenseHandler.activity.currentLine.lineId == 0 && AddDetailActivity.validateLine(expenseHandler.activity, expenseHandler.activity.currentLine)) {
                            expenseHandler.activity.keepSaving = true;
                            AddDetailActivity.submitLines(expenseHandler.activity);
                        } else {
                            AddDetailActivity.saveAllowance(expenseHandler.activity);
                        }
                    }
                } else if ((event.equalsIgnoreCase("allownceNotAdded"))) {
                    // The cast of dataFromServer[1] runs first, so a value that is not an
                    // AllowanceItem throws before the notes are touched.
                    AllowanceItem newItem = (AllowanceItem) dataFromServer[1];
                    expenseHandler.activity.allowancesByLine.put(expenseHandler.activity.currentLine.lineId, newItem);
                    expenseHandler.activity.currentLine.notes = (String) dataFromServer[0];
                    expenseHandler.activity.updateNotesIcon(expenseHandler.activity.currentLine);

                    // After this branch no allowance is mapped for the current line and
                    // allowanceDirty is false; the notes update remains.
                    expenseHandler.activity.allowancesByLine.remove(expenseHandler.activity.currentLine.lineId);
                    expenseHandler.activity.allowanceDirty = false;
                }
                break;

            case 1:
                expenseHandler = this.owner;

                if (event.equalsIgnoreCase("removeImage")) {
                    ImageView button;

                    // dataFromServer[0] chooses the path: true removes the attachment through the
                    // server or removeAttachment, false only resets the slot result. In both cases
                    // dataFromServer[1] is the slot index.
                    if ((boolean) dataFromServer[0]) {
                        // Status 12 or a saved line (lineId not 0) takes the server path; the
                        // return skips the button hiding and camera re-enabling below.
                        if (expenseHandler.activity.currentLine.status == 12 || expenseHandler.activity.currentLine.lineId != 0) {
                            expenseHandler.activity.attachmentType = (int) dataFromServer[1];
                            // attachmentType is stored even when offline; offline, nothing else
                            // happens and this method shows no message.
                            ConnectionChecker connection = ConnectionChecker.getInstance(expenseHandler.activity.hostActivity);

                            if (connection.isConnected()) {
                                AddDetailActivity activity = expenseHandler.activity;
                                // dataFromServer[2] must be an Attachment whose id names the
                                // attachment to unlink; the line's headerId and lineId locate it.
                                AllowanceSubmitter.unlinkAttachment(activity.hostActivity, activity.serviceCallback, expenseHandler.activity.currentLine.headerId, expenseHandler.activity.currentLine.lineId, expenseHandler.activity.attachmentType, ((Attachment) dataFromServer[2]).id);
                            }
                            return;
                        } else {
                            // Local removal: slot 1 clears attachmentId1 and loadDocBtn, and any
                            // other slot value clears attachmentId2 and loadDocBtn2;
                            // removeAttachment receives the old id before it is reset to 0.
                            if ((int) dataFromServer[1] == 1) {
                                AddDetailActivity.removeAttachment(expenseHandler.activity, expenseHandler.activity.currentLine.attachmentId1);
                                expenseHandler.activity.currentLine.attachmentId1 = 0;
                                button = expenseHandler.activity.loadDocBtn;
                            } else {
                                AddDetailActivity.removeAttachment(expenseHandler.activity, expenseHandler.activity.currentLine.attachmentId2);
                                expenseHandler.activity.currentLine.attachmentId2 = 0;
                                button = expenseHandler.activity.loadDocBtn2;
                            }

                            button.setVisibility(View.GONE);
                            expenseHandler.activity.cameraBtn.setEnabled(true);
                            // Returning here keeps the shared hide-and-enable steps after the else
                            // from running a second time.
                            return;
                        }
                    } else {
                        int attIndex = (int) dataFromServer[1];
                        AddDetailActivity.updateAttachmentResult(expenseHandler.activity, false, attIndex, -1);

                        // This slot test is the reverse of the local branch: only 2 selects
                        // loadDocBtn2 and any other value selects loadDocBtn. Example: index 3
                        // hides loadDocBtn here but would hide loadDocBtn2 in the local branch
                        // above.
                        if (attIndex == 2) {
                            button = expenseHandler.activity.loadDocBtn2;
                        } else {
                            button = expenseHandler.activity.loadDocBtn;
                        }
                    }

                    button.setVisibility(View.GONE);
                    expenseHandler.activity.cameraBtn.setEnabled(true);
                }
                break;

            default:
                expenseHandler = this.owner;
                // Only a confirmed click (dataFromServer[0] true) acts: any open search activity
                // recorded in ExpenseUtils is finished first, then dataSent is set before
                // onBackPressed, so it is already true when back handling runs.
                if (event.equalsIgnoreCase("alertClicked")) {
                    if ((boolean) dataFromServer[0]) {
                        if (ExpenseUtils.searchActivity != null) {
                            ExpenseUtils.searchActivity.finish();
                        }

                        expenseHandler.activity.dataSent = true;
                        expenseHandler.activity.onBackPressed();
                    }
                }
        }
    }
}
