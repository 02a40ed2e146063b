/*
 * A plain Serializable holder whose loggerList holds Currency rows, which are Serializable too, so
 * the whole frame can be serialized. Each String field starts empty.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The invoice details of an expense header: company, dates, totals, status, people and the audit
 * log.
 */
public class InvoiceFrame implements Serializable {

    public String approver = "";
    /**
     * loggerList starts empty, not null.
     */
    public ArrayList<Currency> loggerList = new ArrayList<>();
    public String attachmentNotes = "";
    public String companyName = "";
    public String postingDate = "";
    public String dueDate = "";
    public String distribution = "";
    public String invoiceMessage = "";
    public String totalAmount = "";
    public String reductionAmount = "";
    public String messageText = "";
    /**
     * status is numeric while statusStr keeps its text; the two are set separately.
     */
    public int status;
    public String statusStr = "";
    public String showPostLabel = "";
    public int number;
    public String owner = "";
    public String postedBy = "";
    public String releaser = "";
    public String typeStr = "";
    public String subTypeStr = "";
    public String creditor = "";
    public String creditorAccountNo = "";
    public String invoiceNo = "";
}
