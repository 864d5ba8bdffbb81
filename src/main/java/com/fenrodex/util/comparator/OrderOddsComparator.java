/*
 * Orders runners by the decimal odds held in the CardDataManager singleton, looked up by the key
 * that getHorseUniqueIdromName builds from each name. A runner with no betting object, or with a
 * suspended one, goes after a runner with a live price. When both lack a price, or both odds are
 * equal, runner number decides. Every -1 result except compareByNumber's empty-number case also
 * sets the manager's need-refresh flag, so sorting a list also flags the data for refresh whenever
 * such a pair is compared.
 */
package com.fenrodex.util.comparator;

import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.bo.Runner;
import com.fenrodex.data.CardDataManager;
import com.fenrodex.util.GlobalUtil;

import java.util.Comparator;

public class OrderOddsComparator implements Comparator<IRPBOObject> {

    @Override
    public int compare(IRPBOObject object1, IRPBOObject object2) {
        int result = -1;
        Runner runner1 = (Runner) object1;
        Runner runner2 = (Runner) object2;
        CardDataManager dataManager = CardDataManager.getInstance();
        Float runner1odds;
        Float runner2odds;
        String horseId1 = GlobalUtil.getHorseUniqueIdromName(runner1.getName());
        String horseId2 = GlobalUtil.getHorseUniqueIdromName(runner2.getName());

        if (dataManager.getBettingObject(horseId1) == null && dataManager.getBettingObject(horseId2) != null) {
            dataManager.setNeedRefresh(true);
        } else if (dataManager.getBettingObject(horseId1) != null && dataManager.getBettingObject(horseId2) == null) {
            result = 1;
        } else if (dataManager.getBettingObject(horseId1) == null && dataManager.getBettingObject(horseId2) == null) {
            result = compareByNumber(runner1, runner2, dataManager);
        } else if (dataManager.getBettingObject(horseId1).isSuspend() && !dataManager.getBettingObject(horseId2).isSuspend()) {
            result = 1;
        } else if (!dataManager.getBettingObject(horseId1).isSuspend() && dataManager.getBettingObject(horseId2).isSuspend()) {
            dataManager.setNeedRefresh(true);
        } else if (dataManager.getBettingObject(horseId1).isSuspend() && dataManager.getBettingObject(horseId2).isSuspend()) {
            result = compareByNumber(runner1, runner2, dataManager);
        } else {
            try {
                // Odds are parsed as Float. If either value does not parse, runner number decides
                // instead.
                runner1odds = new Float(dataManager.getBettingObject(horseId1).getDecimal());
                runner2odds = new Float(dataManager.getBettingObject(horseId2).getDecimal());
            } catch (NumberFormatException e) {
                return compareByNumber(runner1, runner2, dataManager);
            }

            // Lower odds return -1, so shorter prices come first; for example, 2.5 sorts before
            // 4.0.
            if (runner1odds < runner2odds) {
                dataManager.setNeedRefresh(true);
            } else if (runner1odds > runner2odds) {
                result = 1;
            } else {
                result = compareByNumber(runner1, runner2, dataManager);
            }
        }

        return result;
    }

    /**
     * Ascending by integer runner number, with an empty number first. A lower number also sets the
     * need-refresh flag.
     */
    private int compareByNumber(Runner runner1, Runner runner2, CardDataManager dataManager) {
        int result = -1;

        if (runner1.getNumber().equals("") && !runner2.getNumber().equals("")) {
            result = -1;
        } else if (!runner1.getNumber().equals("") && runner2.getNumber().equals("")) {
            result = 1;
        } else if (runner1.getNumber().equals("") && runner2.getNumber().equals("")) {
            result = 0;
        } else {
            Integer intValue1 = new Integer(runner1.getNumber());
            Integer intValue2 = new Integer(runner2.getNumber());

            if (intValue1 < intValue2) {
                dataManager.setNeedRefresh(true);
            } else if (intValue1 > intValue2) {
                result = 1;
            } else {
                result = 0;
            }
        }

        return result;
    }
}
