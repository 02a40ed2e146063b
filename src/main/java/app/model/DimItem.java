/*
 * A cost type record whose setters use the server's names and store into shorter fields. setCode
 * and getCode both use id, setText fills name, setSuggestedDescription fills description and
 * setHelpText fills notesKey.
 */
package app.model;

import java.io.Serializable;

/**
 * A cost (expense) type of the company and what it requires of a line.
 */
public class DimItem implements Serializable {

    public String id = "";
    public String name = "";
    public String description = "";
    /**
     * Filled by setLedgerAccountCode.
     */
    public String ledgerAccount = "";
    /**
     * salary and allowance mark the kind of cost type; notesRequired and receiptRequired say what
     * a line using it must carry.
     */
    public boolean salary;
    public boolean allowance;
    public boolean notesRequired;
    public boolean receiptRequired;
    /**
     * notesKey holds the help text, not a key.
     */
    public String notesKey = "";

    public String getCode() {
        return id;
    }

    public void setCode(String code) {
        this.id = code;
    }

    public void setText(String text) {
        this.name = text;
    }

    public void setSuggestedDescription(String suggestedDescription) {
        this.description = suggestedDescription;
    }

    public void setLedgerAccountCode(String ledgerAccountCode) {
        this.ledgerAccount = ledgerAccountCode;
    }

    public void setSalary(boolean salary) {
        this.salary = salary;
    }

    public void setAllowance(boolean allowance) {
        this.allowance = allowance;
    }

    public void setNotesRequired(boolean notesRequired) {
        this.notesRequired = notesRequired;
    }

    public void setReceiptRequired(boolean receiptRequired) {
        this.receiptRequired = receiptRequired;
    }

    public void setHelpText(String helpText) {
        this.notesKey = helpText;
    }
}
