package com.fenrodex.util.comparator;

import com.fenrodex.bo.CardsConcreteRace;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Orders races by time of day only; the date is ignored.
 */
public class CardsComparator implements Comparator<CardsConcreteRace> {

    @Override
    public int compare(CardsConcreteRace object1, CardsConcreteRace object2) {
        int result = 1;
        // Parsed with an English locale, matching the AM/PM text in the race data.
        DateFormat dateFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

        try {
            String strDateObject1 = String.format("%s %s", object1.getTime(), object1.getAmpm());
            String strDateObject2 = String.format("%s %s", object2.getTime(), object2.getAmpm());

            Date dateObject1 = dateFormat.parse(strDateObject1);
            Date dateObject2 = dateFormat.parse(strDateObject2);

            if (dateObject1.before(dateObject2)) {
                result = -1;
            } else if (dateObject1.after(dateObject2)) {
                result = 1;
            } else {
                result = 0;
            }
        } catch (ParseException e) {
            // A time that does not parse sorts after every time that does; two such times are equal.
            boolean valid1 = parsesAsTime(dateFormat, object1);
            boolean valid2 = parsesAsTime(dateFormat, object2);
            result = valid1 == valid2 ? 0 : (valid1 ? -1 : 1);
        }

        return result;
    }

    private static boolean parsesAsTime(DateFormat dateFormat, CardsConcreteRace race) {
        try {
            dateFormat.parse(String.format("%s %s", race.getTime(), race.getAmpm()));
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
