/*
 * A dimension definition whose id holds the header code, since setHeaderCode and getHeaderCode
 * both use it; this is distinct from code. DimensionItem.headerId and ActionsResponseHandler match
 * against this id.
 */
package app.model;

import java.io.Serializable;

/**
 * A dimension of the company (header code, parent, title, default value) that line values refer
 * to.
 */
public class DimensionHeader implements Serializable {

    public String id = "";
    public String code = "";
    /**
     * parentId holds another header's code, linking a dependent dimension to its parent.
     */
    public String parentId = "";
    public String title = "";
    public boolean required;
    /**
     * The default value is kept three ways, as its numeric id, its code and its text, filled by
     * the setDefaultDim setters.
     */
    public int defaultValueId;
    public String defaultCode = "";
    public String defaultValue = "";

    public void setHeaderCode(String headerCode) {
        this.id = headerCode;
    }

    public String getHeaderCode() {
        return id;
    }

    public void setText(String text) {
        this.title = text;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setParentHeaderCode(String parentHeaderCode) {
        this.parentId = parentHeaderCode;
    }

    public void setMandatory(boolean mandatory) {
        this.required = mandatory;
    }

    public void setDefaultDimId(int defaultDimId) {
        this.defaultValueId = defaultDimId;
    }

    public void setDefaultDimValue(String defaultDimValue) {
        this.defaultCode = defaultDimValue;
    }

    public void setDefaultDimText(String defaultDimText) {
        this.defaultValue = defaultDimText;
    }
}
