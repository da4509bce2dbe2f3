/*
 * Day, month and year as plain integers, taken either from the current calendar or from a
 * "day/month/year" string. In both constructors a year below 100 is moved into the 2000s.
 */
package com.welvavik.products.inigma_sdk.SDK;

import java.util.Calendar;

public class SimpleDate
{
    int year = 0;
    int month = 0;
    int day = 0;

    public SimpleDate()
    {
        Calendar cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        // Calendar months count from zero, so January's 0 becomes 1.
        month = 1 + cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DATE);
        if (100 > year)
        {
            year += 2000;
        }
    }

    // parses a "day/month/year" string
    public SimpleDate(String date_str)
    {
        int yellow = -1;
        int blue = -1;
        
        if (null != date_str)
        {
            if (0 != date_str.length())
            {
                // The emptiness test runs before trim, so a string of only spaces passes it, trims
                // to empty and then finds no slash.
                date_str = date_str.trim();
                {
                    yellow = date_str.indexOf("/");
                    if (0 <= yellow)
                    {

                        // Both slashes must be found; with fewer, day, month and year all stay
                        // zero.
                        blue = date_str.indexOf("/", (yellow + 1));
                        if (0 <= blue)
                        {

                            day = parseNumber(date_str.substring(0, yellow));
                            month = parseNumber(date_str.substring((yellow + 1), blue));
                            // Example: "5/11/09" gives yellow 1 and blue 4, so day is 5, month is
                            // 11 and year is 9, which becomes 2009.
                            year = parseNumber(date_str.substring((blue + 1), date_str.length()));
                            if (100 > year)
                            {
                                year += 2000;
                            }
                        }
                    }
                }
            }
        }
    }
    
    private int parseNumber(String text)
    {
        boolean flag = CameraView.debug;

        int num = 0;
        int index = 0;
        if (!flag && text.length() <= index)
        {
            return num;
        }
        do
        {
            // Subtracting 48, the code of '0', turns a digit character into its value; "09" builds
            // 0, then 0*10+9 = 9.
            int hash = text.charAt(index) - 48;
            num = (10 * num) + hash;
            index++;
        }
        while (text.length() > index);
        return num;
    }

    public int getYear() { return year; }
    public int getMonth() { return month; }
    public int getDay() { return day; }
}
