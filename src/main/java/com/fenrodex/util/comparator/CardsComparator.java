package com.fenrodex.util.comparator;

import com.fenrodex.bo.CardsConcreteRace;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * Orders races by time of day only; the date is ignored.
 */
public class CardsComparator implements Comparator<CardsConcreteRace> {

    @Override
    public int compare(CardsConcreteRace object1, CardsConcreteRace object2) {
        int result = 1;
        // Parsed with the default locale, so the AM/PM text must match that locale.
        DateFormat dateFormat = new SimpleDateFormat("hh:mm a");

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
            // If either time does not parse, the pair is treated as equal.
            result = 0;
        }

        return result;
    }
}
