package app.model;

import java.util.ArrayList;

/**
 * The expense lines of one list request with their counts and totals per list tab.
 */
public class ExpenseSummary {

    public int totalCount;
    public int pageSize;
    public int pageNo;
    public int pageCount;
    public ArrayList<ExpenseLine> lines = new ArrayList<>();
    public int allCount;
    public String total = "0,00";
    public int completedCount;
    public String completedTotal = "0,00";
    public int uncompletedCount;
    public String uncompletedTotal = "0,00";
    public int rejectedCount;
    public String rejectedTotal = "0,00";
}
