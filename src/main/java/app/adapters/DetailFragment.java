/*
 * Builds one read-only text block for a line's detail page. It inflates fragment_line_detail and
 * reads the serialized ExpenseLine and InvoiceFrame from the fragment's arguments. It then appends
 * each field through add(), which skips blank values and separates entries with newlines. The
 * line's fields come first, then the invoice's, and the result is put into detail_text.
 */
package app.adapters;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import dk.garnonor.navidocexpense.R;

import app.expense.AppState;
import app.model.ExpenseLine;
import app.model.InvoiceFrame;

/**
 * Detail page of LinePagerAdapter: the line's and the invoice's fields from the "expLine" and
 * "docFrameModelData" arguments, one "Label: value" line each (labels from the
 * string resources). Empty values are left out.
 */
public class DetailFragment extends Fragment {

    /**
     * Fragments are recreated by the framework through this no-argument constructor, so data must
     * come through arguments, never constructor parameters.
     */
    public DetailFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_line_detail, container, false);
        ExpenseLine line = null;
        InvoiceFrame frame = null;
        // Without arguments both objects stay null, and the page shows an empty text.
        if (getArguments() != null) {
            line = (ExpenseLine) getArguments().getSerializable("expLine");
            frame = (InvoiceFrame) getArguments().getSerializable("docFrameModelData");
        }
        StringBuilder text = new StringBuilder();
        if (line != null) {
            // The order of these calls is the order on screen. A value that is null or empty
            // produces no line at all, not an empty label.
            add(text, getString(R.string.date), line.date);
            add(text, getString(R.string.detail_description), line.description);
            add(text, getString(R.string.type), line.costTypeStr);
            // The amount is shown in the line's own currency; the total below is shown in the app
            // currency from AppState, so the two can differ when an exchange rate applies.
            add(text, getString(R.string.detail_amount), withCurrency(line.amount, line.currency));
            add(text, getString(R.string.total), withCurrency(line.total, AppState.getCurrency()));
            add(text, getString(R.string.detail_exchange_rate), line.exchangeRate);
            add(text, getString(R.string.detail_quantity), line.quantity);
            add(text, getString(R.string.detail_payment), line.paymentName);
            add(text, getString(R.string.card), line.cardName);
            add(text, getString(R.string.detail_ledger_account), line.ledgerAccount);
            add(text, getString(R.string.detail_notes), line.notes);
        }
        if (frame != null) {
            add(text, getString(R.string.detail_status), frame.statusStr);
            // A number of 0 or less is turned into null so add() drops it. For example, a frame
            // with number 0 shows no "Document no" line, and 1234 shows "1234".
            add(text, getString(R.string.detail_document_no), frame.number > 0 ? String.valueOf(frame.number) : null);
            add(text, getString(R.string.detail_invoice_no), frame.invoiceNo);
            add(text, getString(R.string.company), frame.companyName);
            add(text, getString(R.string.detail_document_type), frame.typeStr);
            add(text, getString(R.string.detail_subtype), frame.subTypeStr);
            add(text, getString(R.string.detail_invoice_total), frame.totalAmount);
            add(text, getString(R.string.detail_reduction), frame.reductionAmount);
            add(text, getString(R.string.detail_creditor), frame.creditor);
            add(text, getString(R.string.detail_creditor_account_no), frame.creditorAccountNo);
            add(text, getString(R.string.detail_approver), frame.approver);
            add(text, getString(R.string.detail_owner), frame.owner);
            add(text, getString(R.string.detail_posted_by), frame.postedBy);
            add(text, getString(R.string.detail_releaser), frame.releaser);
            add(text, getString(R.string.detail_posting_date), frame.postingDate);
            add(text, getString(R.string.detail_due_date), frame.dueDate);
            add(text, getString(R.string.detail_distribution), frame.distribution);
            add(text, getString(R.string.detail_message), frame.invoiceMessage);
            add(text, getString(R.string.detail_message_text), frame.messageText);
            add(text, getString(R.string.detail_attachment_notes), frame.attachmentNotes);
        }
        ((TextView) view.findViewById(R.id.detail_text)).setText(text.toString());
        return view;
    }

    /**
     * Joins amount and currency with a space, for example "12.50" and "DKK" give "12.50 DKK". If
     * either part is empty, the amount is returned unchanged.
     */
    private static String withCurrency(String amount, String currency) {
        // When the amount itself is empty, it is passed back as empty, so add() skips the row
        // instead of showing a bare currency.
        if (TextUtils.isEmpty(amount) || TextUtils.isEmpty(currency))
            return amount;
        return amount + " " + currency;
    }

    /**
     * Appends "label: value", putting a newline before it only if text already has content. For
     * example, Date then Type gives "Date: x\nType: y", with no leading or trailing newline.
     */
    private static void add(StringBuilder text, String label, String value) {
        if (TextUtils.isEmpty(value))
            return;
        if (text.length() > 0)
            text.append('\n');
        text.append(label).append(": ").append(value);
    }
}
