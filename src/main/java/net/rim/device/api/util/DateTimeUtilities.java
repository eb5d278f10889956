package net.rim.device.api.util;

import java.util.Calendar;

/**
 * Static helper methods for working with dates and times.
 */
public class DateTimeUtilities
{
    /**
     * Given a time of day in ms since midnight, get a Calendar object
     * for the next occurrence of that time (either today if it hasn't
     * happened yet, or else tomorrow).
     *   
     * @param timeOfDayInMsSinceMidnight time of day in ms since midnight to 
     * get the date of the next occurrence that time-of-day
     */
    public static Calendar getNextDate(int timeOfDayInMsSinceMidnight)
    {
        // Starts at the current instant in the default time zone. Its time fields are then
        // replaced, and the same object is returned.
        Calendar calNow = Calendar.getInstance();
        
        // Keep the date but change to the specified time of day.
        // This is used primarily for comparison purposes.
        int totalSeconds = timeOfDayInMsSinceMidnight / 1000;
        // For example, 45296789 ms splits into 12 hours, 34 minutes, 56 seconds and 789 ms.
        int milliSeconds = timeOfDayInMsSinceMidnight % 1000;
        int totalMinutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        // Hours are not reduced modulo 24. A lenient Calendar rolls 24 or more hours into later
        // days.
        int hours = totalMinutes / 60;
        int minutes = totalMinutes % 60;
        
        // Read before the fields change, because each set moves the instant the calendar reports.
        long timeNow = calNow.getTimeInMillis();
        
        // Set the hours, minutes, and seconds.
        calNow.set(Calendar.HOUR_OF_DAY, hours);
        calNow.set(Calendar.MINUTE, minutes);
        calNow.set(Calendar.SECOND, seconds);
        calNow.set(Calendar.MILLISECOND, milliSeconds);
        
        // calNow now represents the time and date we want to set.
        // See if we need to go to the next day.
        long timeSet = calNow.getTimeInMillis();
        // A target equal to the current time counts as already passed and moves to the next day.
        if (timeNow >= timeSet) {
            calNow.add(Calendar.DATE, 1);
        }
        return calNow;
    }
    
    
    /**
     * Format a time as a digital clock.
     * @param elapsedSeconds - seconds to format
     * @param strBuff - StringBuffer into which the formatted text is
     *     placed.
     * @param clear If true the buffer is cleared, otherwise data is
     *     appended.
     */
    public static void formatElapsedTime(long elapsedSeconds,
               StringBuffer strBuff, boolean clear)
    {      
       if (clear) { 
           strBuff.setLength(0);
       }
       boolean add = false;
       if (elapsedSeconds < 0) {
          add = true;
          // A negative duration is formatted from its magnitude, with a leading minus sign
          // appended below.
          elapsedSeconds = (elapsedSeconds * -1);
       }
       // For example, 93784 seconds splits into 1 day, 2 hours, 3 minutes and 4 seconds and prints
       // as 1:02:03:04.
       int seconds = (int) ((elapsedSeconds) % 60);
       elapsedSeconds =
           (elapsedSeconds - seconds)/ 60;
       int min = (int) (elapsedSeconds % 60);
       elapsedSeconds = (elapsedSeconds - min) / 60;

       int hours = (int) (elapsedSeconds % 24);
       elapsedSeconds = (elapsedSeconds - hours) / 24;
       
       long days = elapsedSeconds;
       
       boolean printedHours = false;

       if (add) { strBuff.append('-'); }
       if (days != 0) 
       {
          strBuff.append(days);
          strBuff.append(':'); 
          printedHours = true;
       }
       // Once a higher field has been printed, each lower field follows, padded to two digits.
       // Minutes always appear, so 75 seconds prints as 1:15.
       if ((hours != 0) || (printedHours)) 
       {
           if(printedHours && hours < 10) {
                strBuff.append('0');
           }
           strBuff.append(hours);
           strBuff.append(':'); 
           printedHours = true;
       }
       if(printedHours && min < 10) 
       {
           strBuff.append('0');
       }
       strBuff.append(min);
       strBuff.append(':'); 
       if(seconds < 10) 
       { 
           strBuff.append('0');
       }
       strBuff.append(seconds);
       return;
    }
    
    
    /**
     * Method for determining if two specific long values represent the same date.
     * @return true if on same date, false otherwise.
     */
    public static boolean isSameDate(long a, long b) {
        // Shortcut: times more than 28 hours apart cannot fall on the same date.
        if(Math.abs(a - b) > 100800L * 1000L) {
            return false;
        }

        // Otherwise they must be compared the hard way.
        Calendar oneDate, anotherDate;
        oneDate = Calendar.getInstance();
        oneDate.setTimeInMillis(a);
        anotherDate = Calendar.getInstance();
        anotherDate.setTimeInMillis(b);

        // Both calendars use the default time zone, so the result depends on it. Day, month and
        // year must all match.
        return( oneDate.get(Calendar.DAY_OF_MONTH) == anotherDate.get(Calendar.DAY_OF_MONTH) 
                && oneDate.get(Calendar.MONTH) == anotherDate.get(Calendar.MONTH)
                && oneDate.get(Calendar.YEAR) == anotherDate.get(Calendar.YEAR) );
    }
}
