package app.model;

/**
 * A dimension that a lookup reply clears, and whether it is disabled afterwards.
 */
public class DimensionReset {

    public String headerId = "";
    public boolean disabled;
}
