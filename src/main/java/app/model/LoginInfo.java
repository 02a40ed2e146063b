package app.model;

/**
 * What a successful login reply tells about the user.
 */
public class LoginInfo {

    public boolean expenseUser;
    public String userLanguage = "";
    public int companyId;
}
