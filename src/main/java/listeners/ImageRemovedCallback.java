/*
 * Callback for a slot-bound image removal: on a removeImage event it resets that slot's result,
 * hides the slot's preview button and re-enables the camera button with the activity's click
 * listener. The slot is fixed at construction and callbackData is ignored.
 */
package listeners;

import android.view.View;
import android.widget.ImageView;

import dk.garnonor.navidocexpense.activities.AddDetailActivity;
import dk.garnonor.navidocexpense.activities.AddDetailActivity.AttachmentHandler;
import app.events.ExpenseDialogs;

public final class ImageRemovedCallback implements ExpenseDialogs.ActionCallback {
    public final AttachmentHandler activity;
    public final int index;

    public ImageRemovedCallback(AttachmentHandler attachmentHandler, int slot) {
        this.activity = attachmentHandler;
        this.index = slot;
    }

    @Override
    public final void onEvent(String event, Object[] callbackData) {
        AttachmentHandler handler = this.activity;
        int attIndex = this.index;

        if (event.equalsIgnoreCase("removeImage")) {
            AddDetailActivity.updateAttachmentResult(handler.activity, false, attIndex, -1);

            // Hide the preview button
            ImageView button;

            // Slot 1 maps to loadDocBtn and every other slot value to loadDocBtn2.
            if ((attIndex == 1)) {
                button = handler.activity.loadDocBtn;
            } else {
                button = handler.activity.loadDocBtn2;
            }

            button.setVisibility(View.GONE);
            handler.activity.cameraBtn.setEnabled(true);
            handler.activity.cameraBtn.setOnClickListener(handler.activity.clickListener);
        }
    }
}
