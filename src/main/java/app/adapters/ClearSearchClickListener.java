package app.adapters;

import android.content.DialogInterface;

import app.entities.ExpenseLine;

/**
 * A dialog button handler that clears the value of one expense line.
 */
public final class ClearSearchClickListener implements DialogInterface.OnClickListener {
    public ClearSearchClickListener(ClientManager.LineViewHolder.LineClickListener host, ExpenseLine item) {
        this.host = host;
        this.item = item;
    }

    public final void onClick(DialogInterface dialog, int which) {
        ClientManager.LineViewHolder.LineClickListener clickListener = this.host;
        ExpenseLine line = item;
        ClientManager currentClient = clickListener.getParent().getOwner();
        // The owner's dialog is cancelled first. Then the shown text and line.value are both set
        // to "", so the view and the model match.
        currentClient.dialog.cancel();
        clickListener.getParent().valueView.setText((CharSequence)"");
        line.value = "";
    }


    public final ClientManager.LineViewHolder.LineClickListener host;
    public final ExpenseLine item;
}
