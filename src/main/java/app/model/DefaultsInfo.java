/*
 * Every nested type held here (ExpenseData, CategoryItem, Currency) implements Serializable, so
 * the whole object can be serialized in one piece.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The user's defaults: company, currency, default dimensions, users, payment methods and
 * currencies.
 */
public class DefaultsInfo implements Serializable {

    public int logOnUserId;
    public String logOnUserName = "";
    public String paymentMethod = "";
    public String companyName = "";
    public String companyCurrency = "";
    /**
     * defaultDimensions starts as an empty ExpenseData, never null by default.
     */
    public ExpenseData defaultDimensions = new ExpenseData();
    public ArrayList<CategoryItem> users = new ArrayList<>();
    public ArrayList<Currency> paymentMethods = new ArrayList<>();
    public ArrayList<Currency> currencies = new ArrayList<>();
}
