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

        Date dateObject1 = parseTime(dateFormat, object1);
        Date dateObject2 = parseTime(dateFormat, object2);

        if (dateObject1 == null || dateObject2 == null) {
            // A time that does not parse sorts after every time that does; two such times are equal.
            result = (dateObject1 == null) == (dateObject2 == null) ? 0 : (dateObject1 != null ? -1 : 1);
        } else if (dateObject1.before(dateObject2)) {
            result = -1;
        } else if (dateObject1.after(dateObject2)) {
            result = 1;
        } else {
            result = 0;
        }

        return result;
    }

    /** The race's time of day, or null when it does not parse. */
    private static Date parseTime(DateFormat dateFormat, CardsConcreteRace race) {
        try {
            return dateFormat.parse(String.format("%s %s", race.getTime(), race.getAmpm()));
        } catch (ParseException e) {
            return null;
        }
    }
}
