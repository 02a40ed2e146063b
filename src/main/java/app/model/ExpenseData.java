package app.model;

import java.io.Serializable;

/**
 * The user's default dimensions and personal data, shown on the settings screens.
 */
public class ExpenseData implements Serializable {

    public String dimensionOneHeader = "";
    public String dimensionTwoHeader = "";
    public String dimensionOneValue = "";
    public String dimensionTwoValue = "";
    public boolean dimensionOneEnabled;
    public boolean dimensionTwoEnabled;
    public String department = "";
    public String employeeNumber = "";
    public String initials = "";
    public String userName = "";
}
