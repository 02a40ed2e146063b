package app.adapters;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import dk.garnonor.navidocexpense.R;

import app.model.ExpenseLine;
import app.model.InvoiceFrame;

/**
 * Detail page of LinePagerAdapter: the line's and the invoice's fields from the "expLine" and
 * "docFrameModelData" arguments, one "Label: value" line each. Empty values are left out.
 */
public class DetailFragment extends Fragment {

    public DetailFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_line_detail, container, false);
        ExpenseLine line = null;
        InvoiceFrame frame = null;
        if (getArguments() != null) {
            line = (ExpenseLine) getArguments().getSerializable("expLine");
            frame = (InvoiceFrame) getArguments().getSerializable("docFrameModelData");
        }
        StringBuilder text = new StringBuilder();
        if (line != null) {
            add(text, "Date", line.date);
            add(text, "Description", line.description);
            add(text, "Type", line.costTypeStr);
            add(text, "Amount", withCurrency(line.amount, line.currency));
            add(text, "Total", withCurrency(line.total, line.currency));
            add(text, "Exchange rate", line.exchangeRate);
            add(text, "Quantity", line.quantity);
            add(text, "Payment", line.paymentName);
            add(text, "Card", line.cardName);
            add(text, "Ledger account", line.ledgerAccount);
            add(text, "Notes", line.notes);
        }
        if (frame != null) {
            add(text, "Status", frame.statusStr);
            add(text, "Document no", frame.number > 0 ? String.valueOf(frame.number) : null);
            add(text, "Invoice no", frame.invoiceNo);
            add(text, "Company", frame.companyName);
            add(text, "Document type", frame.typeStr);
            add(text, "Subtype", frame.subTypeStr);
            add(text, "Invoice total", frame.totalAmount);
            add(text, "Reduction", frame.reductionAmount);
            add(text, "Creditor", frame.creditor);
            add(text, "Creditor account no", frame.creditorAccountNo);
            add(text, "Approver", frame.approver);
            add(text, "Owner", frame.owner);
            add(text, "Posted by", frame.postedBy);
            add(text, "Releaser", frame.releaser);
            add(text, "Posting date", frame.postingDate);
            add(text, "Due date", frame.dueDate);
            add(text, "Distribution", frame.distribution);
            add(text, "Message", frame.invoiceMessage);
            add(text, "Message text", frame.messageText);
            add(text, "Attachment notes", frame.attachmentNotes);
        }
        ((TextView) view.findViewById(R.id.detail_text)).setText(text.toString());
        return view;
    }

    private static String withCurrency(String amount, String currency) {
        if (TextUtils.isEmpty(amount) || TextUtils.isEmpty(currency))
            return amount;
        return amount + " " + currency;
    }

    private static void add(StringBuilder text, String label, String value) {
        if (TextUtils.isEmpty(value))
            return;
        if (text.length() > 0)
            text.append('\n');
        text.append(label).append(": ").append(value);
    }
}
