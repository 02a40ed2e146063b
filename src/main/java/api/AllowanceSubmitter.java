package api;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import app.api.PostingField;
import app.api.PostingRequest;
import app.expense.AppState;
import app.expense.ExpenseUtils;
import app.expense.ProgressDialog;
import app.model.ExpenseLine;
import app.service.ServiceInvoker;

import callbacks.DialogCallback;
import callbacks.ResultCallback;

/**
 * Sends the app's requests. A screen calls prepare, fills the shared params, and sends them
 * through service(cb); the static helpers do all of that for the requests made in one call. One
 * ServiceInvoker carries every request, so one request runs at a time (isBusy). The reply reaches
 * the screen's callback after the progress dialog and bar of the request are gone.
 */
public class AllowanceSubmitter {

    /** The request being filled: replaced by prepare, sent by send. */
    public static PostingField params = new PostingField();
    /** The bar a screen hands to sendWithProgress. */
    public static ProgressBar progressBar;

    private static final ServiceInvoker invoker = new ServiceInvoker();
    private static boolean busy;

    private final DialogCallback callback;

    private AllowanceSubmitter(DialogCallback callback) {
        this.callback = callback;
    }

    /** Starts a new request for document (header) documentId, on behalf of the chosen user. */
    public static void prepare(DialogCallback cb, int documentId) {
        params = new PostingField();
        params.putInt("InvId", documentId);
        params.putInt("LoginUsrId", AppState.currentIndex);
        params.putInt("ActionByUId", AppState.selectedIndex);
    }

    public static boolean isBusy() {
        return busy;
    }

    /** Returns a sender whose replies go to cb (which may be null). */
    public static AllowanceSubmitter service(DialogCallback cb) {
        return new AllowanceSubmitter(cb);
    }

    public void send(int requestType, PostingField request, Object... args) {
        busy = true;
        invoker.enqueueRequest(new ReplyForwarder(callback, null), requestType, request.toJson(), args);
    }

    /** As send, showing bar until the reply is in. */
    public void sendWithProgress(ProgressBar bar, int requestType, PostingField request, Object... args) {
        bar.setVisibility(View.VISIBLE);
        busy = true;
        invoker.enqueueRequest(new ReplyForwarder(callback, bar), requestType, request.toJson(), args);
    }

    /** Drops the running request: its reply no longer arrives, and its progress is taken down. */
    public void cancelRequest() {
        invoker.cancelled = true;
        if (invoker.call != null) {
            invoker.call.cancel();
        }
        finish(progressBar);
    }

    private static void finish(ProgressBar bar) {
        ProgressDialog.dismissCurrent();
        if (bar != null) {
            bar.setVisibility(View.GONE);
        }
        busy = false;
    }

    public static void login(Context context, DialogCallback cb, String userId, String password) {
        ProgressDialog.showDialog(context);
        prepare(cb, 0);
        params.putString("LoginName", userId);
        params.putString("Password", password);
        service(cb).send(5, params, userId);
    }

    /** Asks the server to send the user a new password; the reply comes as code 102. */
    public static void forgotPassword(Context context, DialogCallback cb, String userName) {
        ProgressDialog.showDialog(context);
        prepare(cb, 0);
        params.putString("LoginName", userName);
        service(cb).send(9, params, 102);
    }

    /** Adds (or, with remove, drops) this device's push token for the logged-in user. */
    public static void registerDevice(Context context, DialogCallback cb, String token, boolean remove) {
        ProgressDialog.showDialog(context);
        prepare(cb, 0);
        params.putString("Token", token);
        params.putString("DeviceName", ExpenseUtils.deviceName);
        params.putBoolean("Remove", remove);
        service(cb).send(9, params, 115);
    }

    /** Saves lines into document headerId (0 = a new document); line receives the new id. */
    public static void submitLines(Context context, DialogCallback cb, int headerId, PostingRequest lines, ExpenseLine line, boolean locked) {
        ProgressDialog.showDialog(context);
        prepare(cb, headerId);
        params.params.put("ExpLines", lines);
        params.putBoolean("Locked", locked);
        service(cb).send(9, params, 105, line);
    }

    /** Links the stored attachment attachmentId to slot (1 or 2) of the line. */
    public static void linkDocument(Context context, DialogCallback cb, int headerId, int lineId, int slot, int attachmentId) {
        ProgressDialog.showDialog(context);
        putAttachmentKeys(cb, headerId, lineId, slot, attachmentId);
        service(cb).send(9, params, 113);
    }

    /** Takes attachment attachmentId off slot (1 or 2) of the line; it stays stored, unlinked. */
    public static void unlinkAttachment(Context context, DialogCallback cb, int headerId, int lineId, int slot, int attachmentId) {
        ProgressDialog.showDialog(context);
        putAttachmentKeys(cb, headerId, lineId, slot, attachmentId);
        service(cb).send(9, params, 112);
    }

    private static void putAttachmentKeys(DialogCallback cb, int headerId, int lineId, int slot, int attachmentId) {
        prepare(cb, headerId);
        params.putInt("InvLineId", lineId);
        params.putInt("AttachmentSequence", slot);
        params.putInt("ExpAttId", attachmentId);
    }

    /** Looks up the ledger accounts matching searchText (code 108). */
    public static void fetchLedgerAccounts(Context context, DialogCallback cb, int documentId, int lineId, String searchText, int code, ExpenseLine line) {
        ProgressDialog.showDialog(context);
        prepare(cb, documentId);
        params.putInt("InvLineId", lineId);
        params.putString("searchText", searchText);
        service(cb).send(13, params, code, line);
    }

    /**
     * Receives the parsed reply of one request: takes down its progress and busy state first,
     * since the screen's callback may send the next request right away.
     */
    private static class ReplyForwarder implements ResultCallback {
        private final DialogCallback callback;
        private final ProgressBar bar;

        ReplyForwarder(DialogCallback callback, ProgressBar bar) {
            this.callback = callback;
            this.bar = bar;
        }

        @Override
        public void onResponse(String event, Object... data) {
            finish(bar);
            if (callback != null) {
                callback.onResult(event, data);
            }
        }
    }
}
