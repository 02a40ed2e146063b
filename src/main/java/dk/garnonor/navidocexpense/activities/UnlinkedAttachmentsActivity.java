/*
 * Lists the attachments of one expense line in a horizontal pager and lets the user delete them or
 * link them to the line. onCreate reads the line, currencies and flags from the intent, and
 * loadAttachments requests the attachment list. Every server reply arrives at serverCallback: a
 * list fills the pager, and "On Data Sent" codes 106, 112 and 113 finish a delete, unlink or link.
 * Page actions reach attachmentListener, which sets currentAttachment; that field and
 * pendingDeleteIndex carry the target of a request until its reply. computeLinkState and
 * updateLinkState decide which of the line's two attachment slots, attachmentId1 or attachmentId2,
 * an id goes into or leaves. When sendBack is set, onBackPressed returns the updated line and the
 * not-linked count to the caller.
 */
package dk.garnonor.navidocexpense.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import dk.garnonor.navidocexpense.R;

import listeners.LocaleActivity;
import listeners.PageChangeListener;

import app.events.AlertDialogManager;
import app.events.ExpenseDialogs;

import app.adapters.DocumentPagesAdapter;

import app.expense.AppState;
import app.expense.ExpenseUtils;
import app.expense.ProgressDialog;

import app.navigation.ExpenseNavigator;

import app.model.Currency;
import app.model.ExpenseLine;

import app.model.Attachment;
import app.model.CompanyData;

import app.callbacks.DocumentActions;
import callbacks.DialogCallback;

import network.ConnectionChecker;

import api.AllowanceSubmitter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UnlinkedAttachmentsActivity extends LocaleActivity {

    public static final int NONE = 0;

    /**
     * Stays null until the first list reply; loadAttachments fetches only while it is null, so the
     * list is requested at most once per screen.
     */
    public ArrayList<Attachment> attachments = null;
    /**
     * The attachment of the most recent page action. The reply handlers read it later, so a new
     * action before a reply arrives changes which attachment the reply is applied to.
     */
    public Attachment currentAttachment;
    public ProgressBar progressBar;
    public ExpenseLine expenseLine;
    public DocumentPagesAdapter pagerAdapter;
    public ViewPager2 viewPager;
    public CompanyData companyData;
    /**
     * canLink controls whether pages show the link checkbox. sendBack chooses between returning a
     * result and opening the detail screen after a link.
     */
    public boolean canLink = true, sendBack;
    /**
     * The page index of the delete awaiting a server reply, or -1 when there is none.
     */
    public int pendingDeleteIndex = -1;
    /**
     * Starts from the "notlinkedCount" extra and is reset to the list size whenever the list loads
     * or shrinks.
     */
    public int notLinkedCount = 0;
    public ArrayList<Currency> currencyList = new ArrayList<>();
    /**
     * Maps slot 0 and slot 1 to the attachment ids the line held when the screen opened; slots
     * with an id of 0 are not added.
     */
    public final Map<Integer,Integer> linkedLines = new HashMap<>();

    @SuppressLint({"SourceLockedOrientationActivity"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_attachments_doc);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        expenseLine = (ExpenseLine) getIntent().getSerializableExtra("expLine");
        currencyList = (ArrayList<Currency>) getIntent().getSerializableExtra("currencyList");
        if(getIntent().hasExtra("selectedDims")) {
            Map<String, String>  selectedDimensions = (Map<String, String>) getIntent().getSerializableExtra("selectedDims");
        }

        // sendBack is read only when the extra is present, so it keeps its false default
        // otherwise.
        if(getIntent().hasExtra("sendBack"))
            sendBack = getIntent().getBooleanExtra("sendBack",false);

        canLink = getIntent().getBooleanExtra("canLink",true);

        // hostActivity is set before loadAttachments, because the connection check and the request
        // there use it.
        hostActivity = this;
        notLinkedCount = getIntent().getIntExtra("notlinkedCount",NONE);

        // Records only the slots that already hold a positive id. For example, ids 57 and 0 give
        // the single entry 0→57.
        if(expenseLine.attachmentId1>0)
            linkedLines.put(0,expenseLine.attachmentId1);

        if(expenseLine.attachmentId2>0)
            linkedLines.put(1,expenseLine.attachmentId2);

        progressBar = (ProgressBar) findViewById(R.id.progress_circular);
        ImageView backButton = (ImageView) findViewById(R.id.back_button);
        backButton.setOnClickListener(backClickListener);
        TextView companyName = (TextView) findViewById(R.id.company_name);
        companyName.setText(AppState.serverUrl);

        TextView userName = (TextView) findViewById(R.id.user_name);
        // Reads AppState.currentExpense directly, so an expense must already be selected when this
        // screen opens.
        userName.setText(AppState.currentExpense.userName);

        viewPager = (ViewPager2) findViewById(R.id.doc_viewpager);
        viewPager.setOffscreenPageLimit(1);
        viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        viewPager.registerOnPageChangeCallback(new PageChangeListener(this));
        // Called last, after the pager exists, because the reply that fills the pager can arrive
        // only after this call.
        loadAttachments();
    }

    /**
     * Sends the request only when no list is loaded, the device is online, no progress dialog is
     * showing and AllowanceSubmitter is not busy; otherwise nothing happens and the pager stays
     * empty. The line's header and line ids go into the shared AllowanceSubmitter params, and the
     * reply arrives at serverCallback.
     */
    public final void loadAttachments() {

        if(attachments==null && ConnectionChecker.getInstance(hostActivity).isConnected()) {
            ProgressBar bar = progressBar;
            if (!ProgressDialog.isDialogShowing() && !AllowanceSubmitter.isBusy()) {
                AllowanceSubmitter.prepare(serverCallback, expenseLine.headerId);
                AllowanceSubmitter.params.putInt("InvLineId", expenseLine.lineId);
                AllowanceSubmitter.progressBar = bar;
                AllowanceSubmitter.service(serverCallback).sendWithProgress(
                        AllowanceSubmitter.progressBar, 11, AllowanceSubmitter.params, new Object[]{null});
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers this screen as the shared current activity and context each time it returns
        // to the foreground, for example after the detail screen is closed.
        ExpenseUtils.appContext = ExpenseUtils.currentActivity =  hostActivity;

    }

    public final DocumentActions attachmentListener = new DocumentActions() {

        @Override
        public void onAction(String tag, Object... data) {
            // currentAttachment is set before the tag is checked, so every action, even one that
            // sends no request, replaces the attachment that a pending reply will use.
            currentAttachment = (Attachment) data[0];

            if (tag.equalsIgnoreCase("deleteImage")) {
                if(ConnectionChecker.getInstance(hostActivity).isConnected()) {
                    // The index is stored so that the 106 reply can remove the matching page.
                    pendingDeleteIndex = (int) data[1];

                    if (!ProgressDialog.isDialogShowing()) {
                        AllowanceSubmitter.prepare(serverCallback, expenseLine.headerId);
                        AllowanceSubmitter.params.putInt("InvLineId", expenseLine.lineId);
                        AllowanceSubmitter.params.putInt("ExpAttId", currentAttachment.id);
                        ProgressDialog.showDialog(hostActivity);
                        // 106 is the code that the "On Data Sent" branch of serverCallback matches
                        // to complete this delete.
                        AllowanceSubmitter.service(serverCallback).send(9, AllowanceSubmitter.params, 106);
                    }
                }

            } else if (tag.equalsIgnoreCase("linkUnlink")) {
                if(ConnectionChecker.getInstance(hostActivity).isConnected()) {
                    // data[1] is true for a link request; an unlink request (false) sends nothing
                    // from here.
                    if ((Boolean) data[1]) {
                        // When the line's id is 0, linking is done locally with no server call:
                        // slot 1 is filled if it is empty, and otherwise slot 2 is overwritten.
                        if(expenseLine.lineId==0){
                            if(expenseLine.attachmentId1==0)
                                expenseLine.attachmentId1 = currentAttachment.id;
                            else
                                expenseLine.attachmentId2 = currentAttachment.id;

                            // As after a server link reply (113), the count leaves out the
                            // attachment just linked.
                            notLinkedCount = attachments.size() - 1;

                            // With sendBack, the caller gets the changed line through
                            // onBackPressed; otherwise the detail screen is opened and this screen
                            // closes.
                            if(sendBack)
                                onBackPressed();
                            else
                            {
                                ExpenseNavigator.getInstance().openAddDetail(
                                        hostActivity,notLinkedCount,expenseLine,currencyList,false);
                                finish();
                            }

                        }

                        else
                            AllowanceSubmitter.linkDocument(hostActivity,
                                    serverCallback,
                                    expenseLine.headerId,
                                    expenseLine.lineId,
                                    computeLinkState(UnlinkedAttachmentsActivity.this, currentAttachment.id, true),
                                    currentAttachment.id);
                    }
                }

            }

        }
    };

    /**
     * The service callback of this screen; the alert listener reaches the screen through activity.
     */
    public abstract class AlertHandler implements DialogCallback {
        public final UnlinkedAttachmentsActivity activity = UnlinkedAttachmentsActivity.this;
    }

    /**
     * The `this` inside this handler is the AlertHandler instance, which is why the alert at the
     * end can be given this callback.
     */
    public final DialogCallback serverCallback = new AlertHandler() {
        @Override
        public void onResult(String key, Object... data) {
            if (key.equalsIgnoreCase("OnSuccess")) {
                // A CompanyData reply replaces expenseLine with the first returned line and then
                // links currentAttachment to it. This assumes at least one line is returned and
                // that a page action has already set currentAttachment.
                if (data[0] instanceof CompanyData) {
                    companyData = (CompanyData) data[0];
                    expenseLine = companyData.lines.get(0);

                    if (ConnectionChecker.getInstance(hostActivity).isConnected())
                        AllowanceSubmitter.linkDocument(hostActivity,
                                serverCallback,
                                expenseLine.headerId,
                                expenseLine.lineId,
                                computeLinkState(UnlinkedAttachmentsActivity.this, currentAttachment.id, true),
                                currentAttachment.id);

                } else {
                    // Any other success payload is taken to be the attachment list. It is shown in
                    // a new adapter with the delete button on every page.
                    attachments = (ArrayList<Attachment>) data[0];
                    pagerAdapter = new DocumentPagesAdapter(hostActivity, attachmentListener);
                    pagerAdapter.pages = attachments;

                    // If both slots are already filled, a further link has nowhere to go, so the
                    // link checkbox is hidden.
                    if (expenseLine.attachmentId1 > 0 && expenseLine.attachmentId2 > 0)
                        canLink = false;

                    pagerAdapter.showLinkCheckBox = canLink;
                    pagerAdapter.showDeleteButton = true;

                    // All pages are kept alive off screen; an empty list keeps the earlier limit
                    // of 1.
                    if (attachments != null && attachments.size() > 0)
                        viewPager.setOffscreenPageLimit(attachments.size());

                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setUserInputEnabled(true);
                    notLinkedCount = attachments.size();
                }

            } else if (key.equalsIgnoreCase("OnFailure") || key.equalsIgnoreCase("On Data Sent")) {

                if (key.equalsIgnoreCase("On Data Sent")) {
                    // The optional second value of the reply is the text passed to the alert for
                    // codes not handled below.
                    String link = "";
                    if(data.length>1)
                        link = (String) data[1];

                    // 106 completes a delete. The id is first cleared from whichever slot held it,
                    // then the stored page is removed and the adapter is refreshed. If no pages
                    // remain, the screen closes.
                    if ((Integer) data[0] == 106) {
                        updateLinkState(UnlinkedAttachmentsActivity.this, currentAttachment.id,false,
                                computeLinkState(UnlinkedAttachmentsActivity.this, currentAttachment.id, false));
                        if (pendingDeleteIndex > -1) {
                            attachments.remove(pendingDeleteIndex);
                            pendingDeleteIndex = -1;

                            if (attachments.size() > 0)
                                viewPager.setOffscreenPageLimit(attachments.size());

                            pagerAdapter.pages = attachments;
                            pagerAdapter.notifyDataSetChanged();
                        }

                        notLinkedCount = attachments.size();
                        if(notLinkedCount==0) {
                            onBackPressed();
                        }

                    } else if ((Integer) data[0] == 112) {
                        updateLinkState(UnlinkedAttachmentsActivity.this, currentAttachment.id,false,
                                computeLinkState(UnlinkedAttachmentsActivity.this, currentAttachment.id, false));

                    } else if ((Integer) data[0] == 113) {

                        // The arguments are evaluated before the call, so the slot is chosen from
                        // the line as it was. With empty slots, computeLinkState returns 1 and
                        // slot 1 receives the id.
                        updateLinkState(UnlinkedAttachmentsActivity.this, currentAttachment.id,true,
                                computeLinkState(UnlinkedAttachmentsActivity.this, currentAttachment.id, true));
                        notLinkedCount = attachments.size()-1;

                        if(!sendBack) {
                            ExpenseNavigator.getInstance().openAddDetail(
                                    hostActivity,notLinkedCount,expenseLine,currencyList,false);
                            finish();
                        } else
                            onBackPressed();

                    } else {
                        // Any other code opens an alert with the returned text, using the code for
                        // both numeric arguments.
                        ExpenseDialogs.getInstance().showAlertDialog(hostActivity,link,(int) data[0],
                                (int) data[0],false, new listeners.DialogCallback(this, data));
                    }
                } else {

                    // A failure with more than one value is shown as an error dialog with data[0]
                    // as the message; a single value is shown as a short toast.
                    if (data.length > 1)
                        AlertDialogManager.getInstance().showDialog(hostActivity, getResources().getString(R.string.error),
                                (String) data[0], getResources().getString(R.string.ok), "", null);
                    else
                        ExpenseUtils.showShortToast(hostActivity, (String) data[0]);
                }
            }
        }
    };

    /**
     * For a link (linkType true), returns 2 if slot 1 is taken and otherwise 1. For an unlink,
     * returns the slot holding attachmentId, or 0 if neither slot does. For example, slots (12,
     * 57) unlinking 57 give 2, and unlinking 99 gives 0.
     */
    public static int computeLinkState(UnlinkedAttachmentsActivity activity, int attachmentId, boolean linkType) {
        int linkState = 0;

        if(linkType) {
            if(activity.expenseLine.attachmentId1!=0)
                linkState = 2;
            else
                linkState = 1;

        } else {
            if(attachmentId==activity.expenseLine.attachmentId1) {
                linkState = 1;
            } else if(attachmentId==activity.expenseLine.attachmentId2) {
                linkState = 2;
            }
        }
        return linkState;
    }

    /**
     * Applies a state from computeLinkState. States 1 and 2 set or clear their own slot, and
     * clearing happens only if that slot holds attachmentId. Any other state, such as 0, falls
     * back to the first-free-slot rule for a link, or clears whichever slot matches for an unlink.
     */
    public static void updateLinkState(UnlinkedAttachmentsActivity activity, int attachmentId, boolean linkType, int linkState) {
        switch (linkState) {
            case 1:
                if(linkType)
                    activity.expenseLine.attachmentId1 = attachmentId;
                else {
                    if(attachmentId==activity.expenseLine.attachmentId1)
                        activity.expenseLine.attachmentId1 = 0;
                }
            break;

            case 2:
                if(linkType)
                    activity.expenseLine.attachmentId2 = attachmentId;
                else {
                    if(attachmentId==activity.expenseLine.attachmentId2)
                        activity.expenseLine.attachmentId2 = 0;
                }
            break;

            default:
                if(linkType) {
                    if(activity.expenseLine.attachmentId1 != 0) {
                        activity.expenseLine.attachmentId2 = attachmentId;
                    } else
                        activity.expenseLine.attachmentId1 = attachmentId;

                } else {
                    if(attachmentId==activity.expenseLine.attachmentId1)
                        activity.expenseLine.attachmentId1 = 0;
                    else if(attachmentId==activity.expenseLine.attachmentId2)
                        activity.expenseLine.attachmentId2 = 0;
                }
            break;
        }
    }

    public View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the back button runs back navigation; this listener ignores any other view.
            if (v.getId() == R.id.back_button) {
                onBackPressed();
                finish();

            } else {
                v.getId();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // With sendBack, the possibly changed line and the current not-linked count go back to the
        // caller as an OK result, which must be set before finish.
        if(sendBack) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("expLine", expenseLine);
            resultIntent.putExtra("notlinkedCount", notLinkedCount);
            setResult(Activity.RESULT_OK, resultIntent);
        }

        finish();
    }

    @Override
    public void onDestroy() {
        // Dismisses any progress dialog shown for this screen and hides the bar that
        // AllowanceSubmitter was given, so neither remains after the screen is gone.
        ProgressDialog.dismissFor(hostActivity);
        progressBar.setVisibility(View.GONE);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
