/*
 * One generic id/code/name/rate record reused for several lists. The setters follow the server's
 * key/value naming and write to differently named fields, for example setKey into code, setValue
 * into name and setDataValue into rate.
 */
package app.model;

import java.io.Serializable;

/**
 * A plain id/code/name/rate item: currencies, payment methods, cards, travels, line markings,
 * audit-log rows and the payment types of ExpenseTypeList.
 */
public class Currency implements Serializable {

    /**
     * id is the only numeric key; code and name start empty.
     */
    public int id;
    public String code = "";
    public String name = "";
    /**
     * rate stays text as received.
     */
    public String rate = "";
    /**
     * defaultTypeId and hasTypes are filled by setPaymentType and setShowPaymentType.
     */
    public int defaultTypeId;
    public boolean hasTypes;
    public boolean creditCardTrans;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.code = key;
    }

    public void setValue(String value) {
        this.name = value;
    }

    public void setDataValue(String dataValue) {
        this.rate = dataValue;
    }

    public void setPaymentType(int paymentType) {
        this.defaultTypeId = paymentType;
    }

    public void setShowPaymentType(boolean showPaymentType) {
        this.hasTypes = showPaymentType;
    }

    public void setCreditCardTrans(boolean creditCardTrans) {
        this.creditCardTrans = creditCardTrans;
    }

    public boolean isCreditCardTrans() {
        return creditCardTrans;
    }
}
