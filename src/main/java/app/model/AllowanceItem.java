/*
 * Holds one allowance as plain strings, and every field starts as an empty string, so readers
 * never meet null unless one is assigned. The few getters return fields under other names, such as
 * getFromHour for startHour and getPriv for privateValue.
 */
package app.model;

/**
 * The allowance of one line: its period, rates, meal deductions and the dialog's labels, all kept
 * as the text the server sent.
 */
public class AllowanceItem {

    public String fromDate = "";
    public String toDate = "";
    public String startHour = "";
    public String startMinute = "";
    public String endHour = "";
    public String endMinute = "";
    /**
     * Rates stay text, so any arithmetic needs parsing by the caller.
     */
    public String dayRate = "";
    public String hourRate = "";
    public String lodging = "";
    public String privateValue = "";
    /**
     * The noDeduct group and the calcDeduct group keep separate values for the same four meals:
     * breakfast, lunch, dinner and free food.
     */
    public String noDeductBreakfast = "";
    public String noDeductLunch = "";
    public String noDeductDinner = "";
    public String noDeductFreeFood = "";
    public String calcDeductBreakfast = "";
    public String calcDeductLunch = "";
    public String calcDeductDinner = "";
    public String calcDeductFreeFood = "";
    public String breakfastRate = "";
    public String lunchRate = "";
    public String dinnerRate = "";
    public String freeFoodRate = "";
    public String total = "";
    public String totalDay = "";
    public String totalHour = "";
    /**
     * From here to totalTitle the fields are display labels, not values.
     */
    public String calculatedTitle = "";
    public String startDateTitle = "";
    public String privTitle = "";
    public String endDateTitle = "";
    public String totalHourTitle = "";
    public String totalDayTitle = "";
    public String dayRateTitle = "";
    public String hourRateTitle = "";
    public String lodgingTitle = "";
    public String breakfastTitle = "";
    public String dinnerTitle = "";
    public String lunchTitle = "";
    public String freeFoodTitle = "";
    public String totalTitle = "";
    /**
     * Kilometre data is held beside the allowance figures; getKilometers is the only getter of
     * this group.
     */
    public String kmRate = "";
    public String kilometers = "";
    public String name = "";

    public String getDayRate() {
        return dayRate;
    }

    public String getFromHour() {
        return startHour;
    }

    public String getFromMinute() {
        return startMinute;
    }

    public String getToHour() {
        return endHour;
    }

    public String getToMinute() {
        return endMinute;
    }

    public String getPriv() {
        return privateValue;
    }

    public String getKilometers() {
        return kilometers;
    }
}
