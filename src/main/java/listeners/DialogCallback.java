package listeners;

import android.view.View;
import android.widget.ImageView;

import attachments.Attachment;
import dk.garnonor.navidocexpense.activities.AddDetailActivity;
import dk.garnonor.navidocexpense.activities.AddDetailActivity.AttachmentHandler;
import dk.garnonor.navidocexpense.activities.UnlinkedAttachmentsActivity.AlertHandler;
import app.events.ExpenseDialogs;
import models.ExpenseLine;
import network.ConnectionChecker;
import services.AllowanceSubmitter;

/**
 * Dialog callback whose behaviour depends on kind. Kind 0 handles attachment removal for an
 * expense line and kind 1 handles alert clicks. Each constructor fixes kind together with the
 * types that handleEvent casts target and data to.
 */
public final class DialogCallback implements ExpenseDialogs.ActionCallback {
    public final int kind;
    public final Object target;
    public final Object data;

    public DialogCallback(AttachmentHandler handler, ExpenseLine line) {
        this.kind = 0;
        this.target = handler;
        this.data = line;
    }

    public DialogCallback(AlertHandler handler, Object[] args) {
        this.kind = 1;
        this.target = handler;
        this.data = args;
    }

    @Override
    public final void handleEvent(String event, Object[] args) {
        switch (this.kind) {
            case 0:
                AttachmentHandler handler = (AttachmentHandler) this.target;
                ExpenseLine line = (ExpenseLine) this.data;

                if (event.equalsIgnoreCase("removeImage")) {
                    ImageView button;


                    // A line with key 0 is handled locally: the chosen attachment id is removed
                    // and cleared, and its preview button is hidden. Any other line has its
                    // attachment resubmitted when online, and nothing happens when offline.
                    if (line.lineKey == 0) {
                        // args[1] selects the slot: 1 is the first attachment and any other value
                        // is the second.
                        if ((int) args[1] == 1) {
                            AddDetailActivity.removeAttachment(handler.activity, line.firstAttachmentId);
                            line.firstAttachmentId = 0;
                            button = handler.activity.loadDocBtn;
                        } else {
                            AddDetailActivity.removeAttachment(handler.activity, line.secondAttachmentId);
                            line.secondAttachmentId = 0;
                            button = handler.activity.loadDocBtn2;
                        }

                        button.setVisibility(View.GONE);
                    } else {
                        ConnectionChecker connection = ConnectionChecker.forContext(handler.activity.hostActivity);

                        if (connection.isOnline()) {
                            // The slot is stored on the activity first, and the submit call reads
                            // it back from there.
                            handler.activity.attachmentType = (int) args[1];
                            AddDetailActivity activity = handler.activity;
                            AllowanceSubmitter.submitAttachment(activity.hostActivity, activity.serviceCallback, line.expenseId, line.lineKey, activity.attachmentType, ((Attachment) args[2]).content);
                        }
                    }
                }
                break;

            default:
                AlertHandler alertHandler = (AlertHandler) this.target;
                Object[] dataArgs = (Object[]) this.data;
                if ((event.equalsIgnoreCase("alertClicked"))) {
                    // A true first argument navigates back. Otherwise only alert code 106, stored
                    // at construction, reloads the attachments.
                    if ((boolean) args[0]) {
                        alertHandler.activity.onBackPressed();
                    } else if ((int) dataArgs[0] == 106) {
                        alertHandler.activity.loadAttachments();
                    }
                }
        }
    }
}
