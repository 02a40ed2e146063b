package dk.garnonor.navidocexpense.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import dk.garnonor.navidocexpense.R;

import app.adapters.DocumentPagesAdapter;
import app.events.AlertDialogManager;
import app.expense.AppState;
import app.expense.ExpenseUtils;
import app.expense.ProgressDialog;
import app.navigation.ExpenseNavigator;

import app.model.Currency;
import app.model.ExpenseLine;

import app.model.InvoiceFrame;

import app.model.Attachment;

import listeners.InvoiceDocPageListener;
import listeners.LocaleActivity;

import callbacks.DialogCallback;

import network.ConnectionChecker;

import api.AllowanceSubmitter;

import java.util.ArrayList;

/**
 * Document page for an invoice line where the user can page through its documents.
 */
public class InvoiceDocActivity extends LocaleActivity
{
	public ViewPager2 docPager;
	public DocumentPagesAdapter docAdapter;
	public ArrayList<Attachment> docs =  null;
	public ArrayList<Currency> currencyList;
	public ExpenseLine expLine;
	public InvoiceFrame docFrameModel;
	public int notlinkedCount;
	public ProgressBar progressBar;

	/**
	 * Initialize views inside this method.
	 */
	@SuppressLint("SourceLockedOrientationActivity")
	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		setContentView(R.layout.activity_invoice_doc);
		// Set portrait orientation
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		//Getting invoice
		if (getIntent().getExtras() != null){
			// expLine is used below without checks, so that extra is
			// required. The detail screen passes a null model if its response had not arrived.
			expLine = (ExpenseLine)getIntent().getSerializableExtra("expLine");
		}
		//Getting document model from intent
		if (getIntent().getExtras() != null){
			docFrameModel = (InvoiceFrame)getIntent().getSerializableExtra("docFrameModelData");
		}
		//Getting currency list from intent
		if(getIntent().hasExtra("currencyList")){
			currencyList=
					(ArrayList<Currency>)getIntent().getSerializableExtra("currencyList");
		}
		 // Defaults to 0 and is only forwarded to the add-detail screen.
		 notlinkedCount = getIntent().getIntExtra("notlinkedCount",0);
		hostActivity = this;
		//initialising views
		progressBar = findViewById(R.id.progress_circular);
		ImageView backButton = findViewById(R.id.back_button);
		backButton.setOnClickListener(clickListener);
		((TextView)findViewById(R.id.company_name)).setText(AppState.serverUrl);
		((TextView)findViewById(R.id.user_name)).setText(AppState.currentExpense.userName);
		if (docFrameModel != null)
			((TextView)findViewById(R.id.invoice_total)).setText(docFrameModel.totalAmount);
		((TextView)findViewById(R.id.currency_invoice)).setText(expLine.getCurrencyCode());
		ImageView loadLedgerButton = findViewById(R.id.load_ledger);
		loadLedgerButton.setOnClickListener(clickListener);
		// Access viewpager
		docPager = findViewById(R.id.doc_viewpager);
		// Setup offscreen page limit
		docPager.setOffscreenPageLimit(2);
		// Horizontal screen slide orientation
		docPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
		// Page change listener, implemented in separate class
		docPager.registerOnPageChangeCallback(new InvoiceDocPageListener(this));


        // docs is null on every fresh onCreate. The documents are therefore fetched whenever the
        // device is connected and neither a progress dialog nor another AllowanceSubmitter request
        // is active.
        if (docs == null && ConnectionChecker.getInstance(hostActivity).isConnected()) {
            if (!ProgressDialog.isDialogShowing() && !AllowanceSubmitter.isBusy()) {
                AllowanceSubmitter.prepare(responseListener, expLine.headerId);
                // Assign progressbar
                AllowanceSubmitter.progressBar = progressBar;
			    // This screen shows the inline progress bar instead of the progress dialog used on
			    // the detail screen.
			    AllowanceSubmitter.service(responseListener).sendWithProgress(AllowanceSubmitter.progressBar, 17,
				    AllowanceSubmitter.params, new Object[]{null});
            }
		}
	}
	@Override
	public void onResume()
	{
		super.onResume();
		ExpenseUtils.appContext = ExpenseUtils.currentActivity = hostActivity;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK){
			// if data was sent, navigate back
			if (data != null) {
				if (data.hasExtra("On Data Sent") && ((Boolean) data.getExtras().get("On Data Sent")).booleanValue()){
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
	public void onDestroy()
	{
		ProgressDialog.dismissFor(hostActivity);
		// The progress bar is hidden on teardown in case a request left it visible.
		progressBar.setVisibility(View.GONE);
		super.onDestroy();
	}
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Receives the documents of the expense line.
	 */
	public final DialogCallback responseListener = new DialogCallback() {
		@SuppressWarnings("unchecked")
		@Override
		public void onResult(String status, Object... params) {

			if(status.equalsIgnoreCase("OnSuccess")) {
				// Get and save the documents from params
				docs = (ArrayList<Attachment>)params[0];
				// If DocumentPagesAdapter is null, create instance, pass hostActivity context
				if (docAdapter == null){
					// The adapter is created once, and each result replaces its pages list. Link
					// checkboxes and delete buttons stay hidden because this screen only pages
					// through documents.
					docAdapter = new DocumentPagesAdapter(hostActivity, null);
				}
				docAdapter.pages = docs;
				docAdapter.showLinkCheckBox = false;
				docAdapter.showDeleteButton = false;
				docPager.setAdapter(docAdapter);
				docPager.setUserInputEnabled(true);
			}else if (status.equalsIgnoreCase("OnFailure")) {
				String msg = "";
				if (params.length > 1) {
					// Same rule as the detail screen: params[0] goes to an alert when two or more
					// params arrive, otherwise to a toast.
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
	/**
	 * Implement click listener for back and ledger button.
	 */
	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// back button click
			if (v.getId() == R.id.back_button) {
				onBackPressed();
				finish();
			}
			// ledger icon click
			else if (v.getId() == R.id.load_ledger) {
				// Opens the same add-detail screen as the detail screen's ledger button.
				ExpenseNavigator.getInstance().openAddDetail(hostActivity, notlinkedCount, expLine, currencyList,true);
			}
		}
	};
}
