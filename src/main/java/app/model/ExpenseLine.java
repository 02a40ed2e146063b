/*
 * A flat, mutable record of one line. Setters carry the server's field names and write into
 * differently named fields, getters mostly return fields as stored, and only getFormattedTotal
 * computes, by passing total through ExpenseUtils.formatAmount. Each field type is Serializable,
 * including DimItem and DimensionItem, so a whole line survives serialization. Lists of lines are
 * ordered by DateComparator on date.
 */
package app.model;

import app.expense.ExpenseUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One expense line as the server sends it; travels between the screens in Intent extras.
 */
public class ExpenseLine implements Serializable {

    /**
     * lineId is set by setExpenseId and read by getLineId; headerId is set by setInvoiceId.
     */
    public int lineId;
    public int headerId;
    /**
     * status is written by setPartialStatus.
     */
    public int status;
    /**
     * date stays text; ordering goes through ExpenseUtils.compareDates.
     */
    public String date = "";
    public String description = "";
    /**
     * Amounts and rates stay text as received; getLineAmount returns total unformatted, while
     * getFormattedTotal formats it.
     */
    public String amount = "";
    public String total = "";
    public String exchangeRate = "";
    public String currency = "";
    /**
     * paymentCode and paymentName come from setPaymentMethod and setPaymentMethodStr.
     */
    public String paymentCode = "";
    public String paymentName = "";
    /**
     * cardId and cardName are filled by setPayMethodId and setPayMethodStr, and typeId by
     * setPayTypeId.
     */
    public int cardId;
    public String cardName = "";
    public int typeId;
    /**
     * cardImported is written by setTransactional.
     */
    public boolean cardImported;
    /**
     * costType starts null, unlike the string fields; setCostType writes only costTypeCode and
     * leaves this object unchanged.
     */
    public DimItem costType;
    public String costTypeCode = "";
    public String costTypeStr = "";
    /**
     * setLineNotes fills notes.
     */
    public String notes = "";
    public String attachmentNotes = "";
    /**
     * setAttachmentId writes attachmentId1; the second slot has its own setter.
     */
    public int attachmentId1;
    public int attachmentId2;
    public String ledgerAccount = "";
    public String quantity = "";
    public int travelId;
    /**
     * titleTypeId is the line-marking id: setMarkInvoiceValue writes it and getLineMarkingId reads
     * it.
     */
    public int titleTypeId;
    public boolean markInvoice;
    public String ownKm = "";
    /**
     * isExpense is written by setReadyToSubmit, not by a setter of its own name.
     */
    public boolean isExpense;
    public boolean isEuroCardLine;
    public int documentNo;
    /**
     * selected and locked have no setters; callers write them directly.
     */
    public boolean selected;
    public boolean locked;
    /**
     * getDimensions returns this live list, so edits through it change the line.
     */
    public ArrayList<DimensionItem> dimensionItems = new ArrayList<>();
    /**
     * defaultDescription has a getter but no setter.
     */
    public String defaultDescription = "";
    public String reason = "";
    /**
     * lineNumber, projectCode, errorMessage and attachmentName have no accessors here and are
     * written directly.
     */
    public int lineNumber;
    public String projectCode = "";
    public String projectName = "";
    public String errorMessage = "";
    public String attachmentName = "";

    public String getAmount() {
        return amount;
    }

    public String getLineAmount() {
        return total;
    }

    /**
     * Formatting is left to ExpenseUtils.formatAmount; total itself is not changed.
     */
    public String getFormattedTotal() {
        return ExpenseUtils.formatAmount(total);
    }

    public String getCurrencyCode() {
        return currency;
    }

    public String getPaymentCode() {
        return paymentCode;
    }

    public String getPaymentName() {
        return paymentName;
    }

    public String getExchangeRate() {
        return exchangeRate;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getExpenseTypeCode() {
        return costTypeCode;
    }

    public String getQuantity() {
        return quantity;
    }

    public int getTypeId() {
        return typeId;
    }

    public int getLineId() {
        return lineId;
    }

    public int getLineMarkingId() {
        return titleTypeId;
    }

    public String getDefaultDescription() {
        return defaultDescription;
    }

    public ArrayList<DimensionItem> getDimensions() {
        return dimensionItems;
    }

    public String getAttachmentNotes() {
        return attachmentNotes;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setAttachmentId(int attachmentId) {
        this.attachmentId1 = attachmentId;
    }

    public void setAttachmentId2(int attachmentId2) {
        this.attachmentId2 = attachmentId2;
    }

    public void setAttachmentNotes(String attachmentNotes) {
        this.attachmentNotes = attachmentNotes;
    }

    public void setCostType(String costType) {
        this.costTypeCode = costType;
    }

    public void setCostTypeStr(String costTypeStr) {
        this.costTypeStr = costTypeStr;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDocumentNo(int documentNo) {
        this.documentNo = documentNo;
    }

    /**
     * setEuroCardLine writes isEuroCardLine.
     */
    public void setEuroCardLine(boolean euroCardLine) {
        this.isEuroCardLine = euroCardLine;
    }

    public void setExchangeRate(String exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public void setExpenseId(int expenseId) {
        this.lineId = expenseId;
    }

    public void setInvoiceId(int invoiceId) {
        this.headerId = invoiceId;
    }

    public void setLedgerAccount(String ledgerAccount) {
        this.ledgerAccount = ledgerAccount;
    }

    public void setLineNotes(String lineNotes) {
        this.notes = lineNotes;
    }

    public void setMarkInvoice(boolean markInvoice) {
        this.markInvoice = markInvoice;
    }

    public void setMarkInvoiceValue(int markInvoiceValue) {
        this.titleTypeId = markInvoiceValue;
    }

    public void setOwnKm(String ownKm) {
        this.ownKm = ownKm;
    }

    public void setPartialStatus(int partialStatus) {
        this.status = partialStatus;
    }

    public void setPayMethodId(int payMethodId) {
        this.cardId = payMethodId;
    }

    public void setPayMethodStr(String payMethodStr) {
        this.cardName = payMethodStr;
    }

    public void setPayTypeId(int payTypeId) {
        this.typeId = payTypeId;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentCode = paymentMethod;
    }

    public void setPaymentMethodStr(String paymentMethodStr) {
        this.paymentName = paymentMethodStr;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setReadyToSubmit(boolean readyToSubmit) {
        this.isExpense = readyToSubmit;
    }

    /**
     * setTotal stores the text as given; getFormattedTotal formats it afresh on each call.
     */
    public void setTotal(String total) {
        this.total = total;
    }

    public void setTransactional(boolean transactional) {
        this.cardImported = transactional;
    }

    public void setTravelId(int travelId) {
        this.travelId = travelId;
    }
}
