/*
 * One dimension or ledger value of a line. headerId links it to a DimensionHeader.id, and the
 * header object itself is set only where the caller has one, as ActionsResponseHandler does for
 * sub-code 107.
 */
package app.model;

import java.io.Serializable;

/**
 * The value a line holds for one dimension (or the ledger account); reset marks a placeholder that
 * has no value yet.
 */
public class DimensionItem implements Serializable {

    public String headerId = "";
    public DimensionHeader header;
    /**
     * setDimId, setDimValue and setDimText fill valueId, code and value respectively.
     */
    public int valueId;
    public String code = "";
    public String value = "";
    public String type = "";
    public String ledgerAccount = "";
    public String defaultLedger = "";
    public String originalValue = "";
    public boolean locked;
    /**
     * clearable marks the empty entry that clears the field.
     */
    public boolean clearable;
    public boolean reset;

    public DimensionItem(boolean reset) {
        this.reset = reset;
    }

    public void setHeaderCode(String headerCode) {
        this.headerId = headerCode;
    }

    public String getHeaderCode() {
        return headerId;
    }

    public void setDimId(int dimId) {
        this.valueId = dimId;
    }

    public void setDimValue(String dimValue) {
        this.code = dimValue;
    }

    public void setDimText(String dimText) {
        this.value = dimText;
    }

    public void setHeader(DimensionHeader header) {
        this.header = header;
    }
}
