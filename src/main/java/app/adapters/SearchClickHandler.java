/*
 * Reacts to search and pick events from a dimension list (kind 0) or a ledger account list (any
 * other kind) for one ExpenseLine in a DetailAdapter row. An "On_Search" event carries the search
 * text in args[1] and starts a lookup. A "clicked" event carries the picked DimensionItem in
 * args[0] and updates the row views, plus either the adapter's headerValues map for dimensions or
 * the line's ledgerAccount for accounts. After a non-empty pick, if the device is connected and no
 * progress dialog is already open, the choice is sent through AllowanceSubmitter with the document
 * and line ids while a progress dialog shows.
 */
package app.adapters;

import android.app.Activity;
import android.widget.TextView;

import api.AllowanceSubmitter;
import callbacks.DialogCallback;
import network.ConnectionChecker;
import app.model.DimensionHeader;
import app.model.DimensionItem;
import app.events.ExpenseSheetManager;
import app.expense.ProgressDialog;
import app.model.ExpenseLine;

import dk.garnonor.navidocexpense.R;

import java.util.HashMap;
import java.util.Map;

public final class SearchClickHandler implements ExpenseSheetManager.EventListener {
    /**
     * 0 handles dimension values; any other value handles ledger accounts.
     */
    public final int kind;
    public final DetailAdapter.DetailViewHolder.FieldClickListener clickListener;
    public final ExpenseLine line;

    public SearchClickHandler(DetailAdapter.DetailViewHolder.FieldClickListener clickListener, ExpenseLine line, int kind) {
        this.kind = kind;
        this.clickListener = clickListener;
        this.line = line;
    }

    @Override
    public final void onEvent(String event, Object[] args) {
        final DetailAdapter.DetailViewHolder.FieldClickListener listener;
        final ExpenseLine line;
        switch (kind) {
            case 0: {
                listener = clickListener;
                line = this.line;
                final DetailAdapter.DetailViewHolder holder = listener.holder;
                if (event.equalsIgnoreCase("On_Search")) {
                    // args[0] is the dimension being searched, and its header supplies the
                    // parentId whose stored value is looked up.
                    DimensionItem selectedItem = null;
                    if (args[0] != null) {
                        selectedItem = (DimensionItem) args[0];
                    }
                    DetailAdapter detailAdapter = holder.adapter;
                    // Values stored for this line under the parent header, header "0" and header
                    // "4" are read from the adapter for the request.
                    DimensionItem expenseTypeItem = DetailAdapter.findHeaderValue(detailAdapter, line.lineId, selectedItem.header.parentId);
                    DetailAdapter productAdapter = holder.adapter;
                    DimensionItem productItem = DetailAdapter.findHeaderValue(productAdapter, line.lineId, "0");
                    DetailAdapter accountAdapter = holder.adapter;
                    DimensionItem accountItem = DetailAdapter.findHeaderValue(accountAdapter, line.lineId, "4");
                    DimensionHeader header = selectedItem.header;

                    // A header with no stored value sends -1, so a line with nothing stored for
                    // header "4" sends accountId -1.
                    int expenseTypeId = expenseTypeItem != null ? expenseTypeItem.valueId : -1;
                    int productId = productItem != null ? productItem.valueId : -1;
                    int accountId = accountItem != null ? accountItem.valueId : -1;

                    String searchValue = (String) args[1];

                    DetailAdapter.DetailViewHolder.requestDimensionValues(
                            holder,
                            holder.adapter.progressBar,
                            line.headerId,
                            line.lineId,
                            holder.ledgerAccValue.getText().toString(),
                            header,
                            expenseTypeId,
                            searchValue,
                            productId,
                            accountId,
                            line
                    );
                } else if (event.equalsIgnoreCase("clicked")) {
                    // clicked dimension.
                    DimensionItem item = (DimensionItem) args[0];
                    DetailAdapter dimensionItemsAdapter = holder.adapter;
                    // Finds the selected holder's view for the item's header and keeps the item as
                    // its tag.
                    TextView dimensionValue = dimensionItemsAdapter.findHeaderView(dimensionItemsAdapter.selectedHolder, item.header);
                    dimensionValue.setTag(item);
                    // An empty selection clears the value.
                    if (item.clearable && item.valueId == 0) {
                        dimensionValue.setText("");
                        // Clearing header "3" while the line has a nonzero titleTypeId shows the
                        // missing-field error, the same rule the line marking picker applies.
                        if (line.titleTypeId != 0 && item.headerId.equalsIgnoreCase("3")) {
                            dimensionValue.setError(holder.adapter.activity.getResources().getString(R.string.filed_missing_tittle));
                        }
                        if (item.header != null) {
                            DetailAdapter clearedAdapter = holder.adapter;
                            DetailAdapter.applyDefaultHeader(clearedAdapter, item.header.id, clearedAdapter.selectedHolder, line);
                        }
                        // Removes this header's value for the line and drops the line's map once
                        // it is empty, so this path leaves no empty map behind.
                        Map<String, DimensionItem> hm = holder.adapter.headerValues.get(line.lineId);
                        if (hm != null) {
                            hm.remove(item.headerId);
                            if (hm.size() == 0) {
                                holder.adapter.headerValues.remove(line.lineId);
                            } else {
                                holder.adapter.headerValues.put(line.lineId, hm);
                            }
                        }
                        return;
                    }
                    // The previous text is kept so that applyDefaultHeader runs only when the
                    // shown value actually changes, compared ignoring case.
                    String dimText = "";
                    if (dimensionValue.getText() != null) {
                        dimText = dimensionValue.getText().toString();
                    }
                    dimensionValue.setText(item.value);
                    dimensionValue.setError(null);
                    // Creates the line's map on first use and stores the item under its headerId,
                    // replacing any earlier pick for that header.
                    Map<String, DimensionItem> hm2 = holder.adapter.headerValues.get(line.lineId);
                    if (hm2 == null) {
                        hm2 = new HashMap<>();
                    }
                    hm2.put(item.headerId, item);
                    holder.adapter.headerValues.put(line.lineId, hm2);
                    if (item.header != null && !dimText.equalsIgnoreCase(dimensionValue.getText().toString())) {
                        DetailAdapter selectedAdapter = holder.adapter;
                        DetailAdapter.applyDefaultHeader(selectedAdapter, item.headerId, selectedAdapter.selectedHolder, line);
                    }
                    // A nonblank defaultLedger overwrites the ledger account text and clears its
                    // error before applyHeaderValues runs on the selected holder.
                    if (!item.defaultLedger.trim().isEmpty()) {
                        holder.ledgerAccValue.setText(item.defaultLedger);
                        holder.ledgerAccValue.setError(null);
                        holder.applyHeaderValues(holder.adapter.selectedHolder, line);
                    }
                    if (ConnectionChecker.getInstance(holder.adapter.activity).isConnected()) {
                        Activity activity = holder.adapter.activity;
                        DialogCallback dialogCallback = holder.requestListener;
                        int documentId = line.headerId;
                        int lineId = line.lineId;
                        int dimensionId = item.valueId;
                        DimensionHeader header = item.header;
                        // While a progress dialog is already shown, the pick is not sent, although
                        // the view and headerValues have already been updated.
                        if (!ProgressDialog.isDialogShowing()) {
                            // prepare runs first with the document id, then the line and dimension
                            // ids are added to the static AllowanceSubmitter.params that send
                            // receives.
                            AllowanceSubmitter.prepare(dialogCallback, documentId);
                            AllowanceSubmitter.params.putInt("InvLineId", lineId);
                            AllowanceSubmitter.params.putInt("SelDimId", dimensionId);
                            ProgressDialog.showDialog(activity);
                            AllowanceSubmitter.service(dialogCallback).send(13, AllowanceSubmitter.params, 109, header, line);
                        }
                    }
                }
                return;
            }
            default: {
                listener = clickListener;
                final ExpenseLine currentLine = this.line;
                final DetailAdapter.DetailViewHolder holder = listener.holder;
                if (event.equalsIgnoreCase("On_Search")) {
                    Activity activity = holder.adapter.activity;
                    DialogCallback dialogCallback = holder.requestListener;
                    int documentId = currentLine.headerId;
                    int lineId = currentLine.lineId;
                    String searchText = (String) args[1];
                    // The account search goes straight to fetchLedgerAccounts without the
                    // connectivity or progress dialog checks used for picks.
                    AllowanceSubmitter.fetchLedgerAccounts(activity, dialogCallback, documentId, lineId, searchText, 108, currentLine);
                } else if (event.equalsIgnoreCase("clicked")) {
                    DimensionItem accountItem = (DimensionItem) args[0];
                    // An empty pick clears both the shown and the stored account, puts the
                    // missing-field error on the field, reapplies header values and sends nothing.
                    if (accountItem.clearable && accountItem.valueId == 0) {
                        holder.ledgerAccValue.setText("");
                        currentLine.ledgerAccount = "";
                        holder.ledgerAccValue.setError(holder.adapter.activity.getResources().getString(R.string.filed_missing_tittle));
                        holder.applyHeaderValues(holder.adapter.selectedHolder, currentLine);
                        return;
                    }
                    holder.ledgerAccValue.setText(accountItem.ledgerAccount);
                    holder.ledgerAccValue.setError(null);
                    // Unlike a dimension pick, the account is written to the line itself.
                    currentLine.ledgerAccount = accountItem.ledgerAccount;
                    if (ConnectionChecker.getInstance(holder.adapter.activity).isConnected()) {
                        Activity activity = holder.adapter.activity;
                        DialogCallback dialogCallback = holder.requestListener;
                        int documentId = currentLine.headerId;
                        int lineId = currentLine.lineId;
                        String ledgerAccount = accountItem.ledgerAccount;
                        // The same progress dialog guard as for dimensions; here the account text
                        // goes into params as "LedgerAcc".
                        if (!ProgressDialog.isDialogShowing()) {
                            AllowanceSubmitter.prepare(dialogCallback, documentId);
                            AllowanceSubmitter.params.putInt("InvLineId", lineId);
                            AllowanceSubmitter.params.putString("LedgerAcc", ledgerAccount);
                            ProgressDialog.showDialog(activity);
                            AllowanceSubmitter.service(dialogCallback).send(13, AllowanceSubmitter.params, 110, currentLine);
                        }
                    }
                }
                return;
            }
        }
    }
}
