/*
 * Handles dialog events for two screens, with the constructor used fixing kind. Kind 0 holds an
 * attachment handler and an expense line and reacts to image removal. Kind 1 holds an alert
 * handler and an argument array and reacts to alert clicks. Image removal on an unsaved line
 * (lineId 0) is done locally, while on a saved line it is sent to the server only when a
 * connection is available.
 */
package listeners;

import android.view.View;
import android.widget.ImageView;

import app.model.Attachment;
import dk.garnonor.navidocexpense.activities.AddDetailActivity;
import dk.garnonor.navidocexpense.activities.AddDetailActivity.AttachmentHandler;
import dk.garnonor.navidocexpense.activities.UnlinkedAttachmentsActivity.AlertHandler;
import app.events.ExpenseDialogs;
import app.model.ExpenseLine;
import network.ConnectionChecker;
import api.AllowanceSubmitter;

public final class DialogCallback implements ExpenseDialogs.ActionCallback {
    public final int kind;
    /**
     * target and data are stored as Object and cast back in onEvent according to kind, so each
     * stays paired with the constructor that set it.
     */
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
    public final void onEvent(String event, Object[] args) {
        switch (this.kind) {
            case 0:
                AttachmentHandler handler = (AttachmentHandler) this.target;
                ExpenseLine line = (ExpenseLine) this.data;

                if (event.equalsIgnoreCase("removeImage")) {
                    ImageView button;


                    // lineId 0 removes locally: args[1] equal to 1 clears attachmentId1 and hides
                    // loadDocBtn, and any other value clears attachmentId2 and hides loadDocBtn2.
                    if (line.lineId == 0) {
                        if ((int) args[1] == 1) {
                            AddDetailActivity.removeAttachment(handler.activity, line.attachmentId1);
                            line.attachmentId1 = 0;
                            button = handler.activity.loadDocBtn;
                        } else {
                            AddDetailActivity.removeAttachment(handler.activity, line.attachmentId2);
                            line.attachmentId2 = 0;
                            button = handler.activity.loadDocBtn2;
                        }

                        button.setVisibility(View.GONE);
                    } else {
                        ConnectionChecker connection = ConnectionChecker.getInstance(handler.activity.hostActivity);

                        // Offline, nothing happens at all, not even storing attachmentType;
                        // online, args[2] must be an Attachment whose id is unlinked.
                        if (connection.isConnected()) {
                            handler.activity.attachmentType = (int) args[1];
                            AddDetailActivity activity = handler.activity;
                            AllowanceSubmitter.unlinkAttachment(activity.hostActivity, activity.serviceCallback, line.headerId, line.lineId, activity.attachmentType, ((Attachment) args[2]).id);
                        }
                    }
                }
                break;

            default:
                AlertHandler alertHandler = (AlertHandler) this.target;
                Object[] dataArgs = (Object[]) this.data;
                if ((event.equalsIgnoreCase("alertClicked"))) {
                    // args[0] true closes the screen; otherwise attachments are reloaded only when
                    // the first element of the constructor's array equals 106, so a false click
                    // with any other code does nothing.
                    if ((boolean) args[0]) {
                        alertHandler.activity.onBackPressed();
                    } else if ((int) dataArgs[0] == 106) {
                        alertHandler.activity.loadAttachments();
                    }
                }
        }
    }
}
