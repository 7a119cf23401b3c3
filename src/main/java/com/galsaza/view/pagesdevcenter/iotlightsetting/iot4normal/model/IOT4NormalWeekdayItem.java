/*
 * Turns a two-digit hex weekday mask into readable day names, using a table in which each day from
 * Sunday to Saturday owns one bit and "7F" is paired with "Everyday".
 */
package com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model;

public class IOT4NormalWeekdayItem extends IOT4NormalTimeLightSwitchItem {
    public static final String[][] AllWeekday = {{"Everyday", "7F"},
            {"Sun", "01"},
            {"Mon", "02"},
            {"Tue", "04"},
            {"Wed", "08"},
            {"Thu", "10"},
            {"Fri", "20"},
            {"Sat", "40"}};

    String abbreviation = "";
    String number = "";
    private boolean isEnable;

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * Bits are read from the lowest up. For "05", n is 5: bit 0 adds "Sun" and n becomes 2, bit 1
     * is clear and n becomes 1, bit 2 adds "Tue", giving "Sun Tue". A mask of "00" runs the loop
     * once and returns an empty string.
     */
    public static String parseWeekday(String weekday) {
        // This check comes first; without it the loop would list all seven names for "7F".
        if (weekday.equals(AllWeekday[0][1]))
            return AllWeekday[0][0];
        int n = Integer.parseInt(weekday, 16);
        StringBuffer sb = new StringBuffer();
        int i = 1;
        do {
            if (n % 2 == 1) {
                sb.append(AllWeekday[i][0]);
                sb.append(" ");
            }
            i++;
            n = n / 2;
        } while (n != 0);
        return sb.toString().trim();
    }
}
