package app.model;

import java.util.ArrayList;

/**
 * The reply to a dimension lookup: the values found and the dimensions to reset.
 */
public class DimensionResponse {

    public ArrayList<DimensionItem> values = new ArrayList<>();
    public ArrayList<DimensionReset> resets = new ArrayList<>();
}
