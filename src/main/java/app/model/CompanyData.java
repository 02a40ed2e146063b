/*
 * Collects the company's lists and display flags for the line detail. Lists start empty, and
 * setters replace a whole list or flag. Getters return the live lists, so adding to a returned
 * list changes this object.
 */
package app.model;

import java.util.ArrayList;

/**
 * What the line detail needs from the company: lines, cards, dimension headers, cost types,
 * payment methods, line markings, travels, field titles and which fields are shown.
 */
public class CompanyData {

    public ArrayList<ExpenseLine> lines = new ArrayList<>();
    public ArrayList<Currency> cards = new ArrayList<>();
    /**
     * importedCards is what getCreditCards returns, while getCompanyCards returns cards.
     */
    public ArrayList<Currency> importedCards = new ArrayList<>();
    public ArrayList<DimensionHeader> headers = new ArrayList<>();
    public ArrayList<DimItem> expenseTypes = new ArrayList<>();
    public ArrayList<Currency> paymentMethods = new ArrayList<>();
    public ArrayList<Currency> lineMarkings = new ArrayList<>();
    public ArrayList<Currency> travels = new ArrayList<>();
    /**
     * labels starts as a ListHeaderLabels with empty titles, and has a getter but no setter.
     */
    public ListHeaderLabels labels = new ListHeaderLabels();
    public boolean hideExpenseType;
    public boolean showLedgerAccount;
    public boolean showQuantity;
    public boolean showTravel;
    public boolean showLineMarking;
    /**
     * lineMarkingEditable and showLineMarking are set by setMarkInvoice and setMarkInvoiceLine
     * respectively, names that do not match the fields.
     */
    public boolean lineMarkingEditable;
    /**
     * setLedgerDimCombineAllowed writes this flag, storing the value as passed with no inversion.
     */
    public boolean independentDimensions;

    public ArrayList<ExpenseLine> getExpenseLines() {
        return lines;
    }

    public ArrayList<Currency> getCompanyCards() {
        return cards;
    }

    public ArrayList<Currency> getCreditCards() {
        return importedCards;
    }

    public ArrayList<DimensionHeader> getDimensionHeaders() {
        return headers;
    }

    public ArrayList<DimItem> getExpenseTypes() {
        return expenseTypes;
    }

    public ArrayList<Currency> getLineMarkings() {
        return lineMarkings;
    }

    public ListHeaderLabels getLabels() {
        return labels;
    }

    /**
     * Setters store the given list itself, so a null argument leaves the field null and later
     * calls on it would throw.
     */
    public void setPaymentMethods(ArrayList<Currency> paymentMethods) {
        this.paymentMethods = paymentMethods;
    }

    public void setLineMarkings(ArrayList<Currency> lineMarkings) {
        this.lineMarkings = lineMarkings;
    }

    public void setTravelList(ArrayList<Currency> travels) {
        this.travels = travels;
    }

    public void setHideExpenseType(boolean hideExpenseType) {
        this.hideExpenseType = hideExpenseType;
    }

    public void setMarkInvoice(boolean markInvoice) {
        this.lineMarkingEditable = markInvoice;
    }

    public void setMarkInvoiceLine(boolean markInvoiceLine) {
        this.showLineMarking = markInvoiceLine;
    }

    public void setShowLedger(boolean showLedger) {
        this.showLedgerAccount = showLedger;
    }

    public void setShowQuantity(boolean showQuantity) {
        this.showQuantity = showQuantity;
    }

    public void setShowTravel(boolean showTravel) {
        this.showTravel = showTravel;
    }

    public void setLedgerDimCombineAllowed(boolean combineAllowed) {
        this.independentDimensions = combineAllowed;
    }
}
