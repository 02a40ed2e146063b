/*
 * Shows the invoice details of one expense line. onCreate reads the line, currency list and
 * unlinked count from the launching intent, fills the header texts and, when a connection exists
 * and no progress dialog is showing, requests the invoice frame through AllowanceSubmitter with
 * code 16. responseListener receives the reply: on success it stores the InvoiceFrame, attaches a
 * LinePagerAdapter to the pager and links the dots tabs to it. Other statuses raise dialogs or
 * toasts. The buttons forward the line, the stored frame and the currency list to the document
 * screen or the add-detail navigator, so what they pass depends on whether the reply has arrived.
 */
package dk.garnonor.navidocexpense.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import dk.garnonor.navidocexpense.R;

import app.adapters.LinePagerAdapter;
import app.events.AlertDialogManager;
import app.events.ExpenseDialogs;
import app.expense.AppState;
import app.expense.ExpenseUtils;
import app.expense.ProgressDialog;
import app.navigation.ExpenseNavigator;

import lookup.ExpenseLookupListener;

import app.model.Currency;
import app.model.ExpenseLine;

import app.model.InvoiceFrame;

import listeners.InvoicePageListener;
import listeners.InvoiceTabListener;
import listeners.LocaleActivity;

import callbacks.DialogCallback;

import network.ConnectionChecker;

import api.AllowanceSubmitter;

import java.util.ArrayList;

/**
 * Invoice detail screen. It contains a tab layout with the detail pages of an invoice line.
 */
public class InvoiceDetailActivity extends LocaleActivity
{
	// views initialized.

	public ImageView loadDocButton, loadLedgerButton, backButton, submitButton, deleteButton;
	/**
	 * Attached to the pager by a TabLayoutMediator only after a successful reply.
	 */
	public TabLayout dotsTabLayout;
	/**
	 * Shows AppState.serverUrl until a successful reply replaces it with the frame's company name.
	 */
	public TextView companyName;
    public ViewPager2 detailsPager;
    /**
     * Created lazily on the first successful reply and kept for later ones.
     */
    public LinePagerAdapter detailsAdapter;

    /**
     * Stays null when the intent has no "currencyList" extra; it is passed on as received.
     */
    public ArrayList<Currency> currencyList;
    public ExpenseLine expLine;
    /**
     * Null until the reply arrives, so the document screen can receive a null "docFrameModelData".
     */
    public InvoiceFrame docFrameModel = null;
    /**
     * Not assigned in this file, so the delete dialog gets whatever value it holds from elsewhere.
     */
    public String reason = null;
    /**
     * Defaults to 0 when the launching intent lacks the extra.
     */
    public int notlinkedCount;

    /*Overridden Methods*/

    /**
     * Initialize views inside this method.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.activity_invoice_detail);
        // Set portrait orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // expLine is dereferenced below without a null check (total, status, headerId), so the
        // "expLine" extra is required.
        if (getIntent().getExtras() != null){
            expLine = (ExpenseLine)getIntent().getSerializableExtra("expLine");
        }
        //Getting currency list from intent
        if(getIntent().hasExtra("currencyList")){
            currencyList=
                    (ArrayList<Currency>)getIntent().getSerializableExtra("currencyList");
        }
         notlinkedCount = getIntent().getIntExtra("notlinkedCount",0);
        // Set before the connection check and request, which both pass hostActivity.
        hostActivity = this;

        //initializing views
        ProgressBar progressBar = findViewById(R.id.progress_circular);
        backButton = findViewById(R.id.back_button);
        companyName = findViewById(R.id.company_name);
        // Placeholder text until the invoice frame supplies the company name.
        companyName.setText(AppState.serverUrl);
        ((TextView)findViewById(R.id.user_name)).setText(AppState.currentExpense.userName);
        ((TextView)findViewById(R.id.invoice_total)).setText(expLine.getFormattedTotal());
        ((TextView)findViewById(R.id.currency_invoice)).setText(AppState.getCurrency());

        loadDocButton = findViewById(R.id.load_doc);
        loadLedgerButton = findViewById(R.id.load_ledger);
        deleteButton = findViewById(R.id.image_delete);
        submitButton = findViewById(R.id.submit);
        // Submit and delete appear only for status 12. For any other status the ledger button is
        // marked selected instead.
        if(expLine.status == 12){
            submitButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
        }
        else{
            loadLedgerButton.setSelected(true);
        }

        // All five buttons share one listener that branches on the view id.
        backButton.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
        loadDocButton.setOnClickListener(clickListener);
        loadLedgerButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);

        // Access viewpager, dots layout
        detailsPager = findViewById(R.id.invoice_details_viewpager);
        dotsTabLayout = findViewById(R.id.table_dots);


        // Setup offscreen page limit
        detailsPager.setOffscreenPageLimit(2);
        // Horizontal screen slide orientation
        detailsPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        // Page change listener, implemented in separate class
        detailsPager.registerOnPageChangeCallback(new InvoicePageListener(this));


        // Without a connection no request is sent, and the pager keeps no adapter.
        if(ConnectionChecker.getInstance(hostActivity).isConnected()) {
            // Skips the request while any progress dialog is showing, so a second request is not
            // started on top of one in flight.
            if (!ProgressDialog.isDialogShowing()) {
			    // prepare runs with the line's header id before send, which passes the shared
			    // static AllowanceSubmitter.params.
			    AllowanceSubmitter.prepare(responseListener, expLine.headerId);
                // Show progress dialog
                ProgressDialog.showDialog(hostActivity);
                // The reply for request code 16 arrives at responseListener.
                AllowanceSubmitter.service(responseListener).send(16, AllowanceSubmitter.params, new Object[]{null});
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Each return to the foreground makes this screen the shared app context and current
        // activity.
        ExpenseUtils.appContext = ExpenseUtils.currentActivity = hostActivity;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A child screen that returns RESULT_OK with "On Data Sent" true also closes this screen.
        // A missing extra, a false value or another result code leaves it open.
        if (resultCode == RESULT_OK){
            // if data was sent, navigate back
            if (data != null) {
                if (data.hasExtra("On Data Sent")  && ((Boolean) data.getExtras().get("On Data Sent")).booleanValue()){
                    onBackPressed();

                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onDestroy() {
        // Removes a progress dialog bound to this activity before it is destroyed.
        ProgressDialog.dismissFor(hostActivity);
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * Implement click listener for back, load document, ledger, submit and delete buttons.
     */
    public View.OnClickListener clickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {

            // back button click
            if (v.getId() == R.id.back_button){
                onBackPressed();
            }
            else if (v.getId() == R.id.load_doc) {
                // Open the document screen of this invoice line
                Intent intent = new Intent(hostActivity, InvoiceDocActivity.class);
                // docFrameModel is still null here if the detail reply has not arrived yet.
                intent.putExtra("expLine", expLine);
                intent.putExtra("docFrameModelData", docFrameModel);
                intent.putExtra("notlinkedCount", notlinkedCount);
                intent.putExtra("currencyList", currencyList);
                // Dismisses this screen's progress dialog before the document screen starts.
                ProgressDialog.dismissFor(hostActivity);
                hostActivity.startActivity(intent);
            }
            // ledger icon button click
            else if (v.getId() == R.id.load_ledger || v.getId() == R.id.submit) {
                // Ledger and submit open the same add-detail screen, with the final flag set to
                // true.
                ExpenseNavigator.getInstance().openAddDetail(hostActivity, notlinkedCount, expLine, currencyList,true);

            }else if(v.getId() == R.id.image_delete){
                // The delete dialog reports back through an ExpenseLookupListener bound to this
                // activity.
                ExpenseDialogs.getInstance().showMenuDialog(hostActivity,
                        getString(R.string.delete_key),
                        getString(R.string.reason),
                        expLine, reason, 1, new ExpenseLookupListener(InvoiceDetailActivity.this));
              }
        }
    };

    /**
     * Handles the responses for the expense line details and the delete request.
     */
    public final DialogCallback responseListener = new DialogCallback() {

        @Override
        public void onResult(String status, Object... params) {


            // Statuses are compared case-insensitively. A success whose first parameter is not an
            // InvoiceFrame changes nothing.
            if(status.equalsIgnoreCase("OnSuccess")) {

                if (params[0] instanceof InvoiceFrame){

                    // Get and save the details of an invoice from params
                    docFrameModel = (InvoiceFrame)params[0];

                    // If LinePagerAdapter is null, create a LinePagerAdapter instance, pass hostActivity context

                    if (detailsAdapter == null){
                        // Built only once, with the frame from the first success. Later successes
                        // update docFrameModel but reuse this adapter.
                        detailsAdapter = new LinePagerAdapter((FragmentActivity)hostActivity, expLine,
                                docFrameModel);
                    }
                    detailsPager.setAdapter(detailsAdapter);
                    detailsPager.setUserInputEnabled(true);

                    // Enable dots tab link with pager
                    new TabLayoutMediator(dotsTabLayout, detailsPager,
                            new InvoiceTabListener(InvoiceDetailActivity.this)).attach();

                    // Set the company name text view
                    companyName.setText(docFrameModel.companyName);
                }
            }

            // params[0] holds an Integer result code and params[1] an optional message. Only code
            // 117 opens an alert, and it passes the code twice.
            if (status.equalsIgnoreCase("On Data Sent")) {
                String msg = "";
                if (params.length > 1)
                    msg = (String) params[1];
                if (((Integer) params[0]) == 117) {
                    ExpenseDialogs.getInstance().showAlertDialog(hostActivity, msg, (Integer) params[0],
                            (Integer) params[0], true, new ExpenseLookupListener(InvoiceDetailActivity.this));
                }

               }
            else if (status.equalsIgnoreCase("OnFailure")) {
                // With two or more parameters, params[0] is shown as the message of an error
                // dialog and params[1] is ignored. With a single parameter, that value is shown as
                // a short toast.
                String msg = "";
                if (params.length > 1) {
                    msg = (String) params[0];
                    // Show alert dialog
                    AlertDialogManager.getInstance().showDialog(hostActivity,
                            getResources().getString(R.string.error), msg,
                            getResources().getString(R.string.ok), "", null);
                } else
                    // Show toast
                    ExpenseUtils.showShortToast(hostActivity, (String) params[0]);

            }
        }
    };
}
