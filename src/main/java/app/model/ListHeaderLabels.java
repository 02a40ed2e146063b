/*
 * Eleven title strings, each empty by default. Every setter is named after the server's field and
 * writes the matching title field, and there are no getters, so readers use the fields directly.
 */
package app.model;

/**
 * The company's titles for the fields of the line detail.
 */
public class ListHeaderLabels {

    public String paymentMethodTitle = "";
    public String amountTitle = "";
    public String currencyTitle = "";
    public String descriptionTitle = "";
    public String exchangeRateTitle = "";
    /**
     * ledgerAccTitle is filled by setLedgerAccount.
     */
    public String ledgerAccTitle = "";
    public String quantityTitle = "";
    public String totalTitle = "";
    public String travelTitle = "";
    public String expTypeTitle = "";
    public String lineMarkingTitle = "";

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethodTitle = paymentMethod;
    }

    public void setAmount(String amount) {
        this.amountTitle = amount;
    }

    public void setCurrency(String currency) {
        this.currencyTitle = currency;
    }

    public void setDescription(String description) {
        this.descriptionTitle = description;
    }

    public void setExchangeRate(String exchangeRate) {
        this.exchangeRateTitle = exchangeRate;
    }

    public void setLedgerAccount(String ledgerAccount) {
        this.ledgerAccTitle = ledgerAccount;
    }

    public void setQuantity(String quantity) {
        this.quantityTitle = quantity;
    }

    /**
     * Names differ most here: setTotalAmount fills totalTitle and setTravelNo fills travelTitle.
     */
    public void setTotalAmount(String totalAmount) {
        this.totalTitle = totalAmount;
    }

    public void setTravelNo(String travelNo) {
        this.travelTitle = travelNo;
    }

    /**
     * setCostType fills expTypeTitle and setMarkInvLinesMsg fills lineMarkingTitle.
     */
    public void setCostType(String costType) {
        this.expTypeTitle = costType;
    }

    public void setMarkInvLinesMsg(String markInvLinesMsg) {
        this.lineMarkingTitle = markInvLinesMsg;
    }
}
