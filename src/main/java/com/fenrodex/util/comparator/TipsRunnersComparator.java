/*
 * Sorts Runner objects by tips quantity, largest first, parsing each quantity string as an
 * integer; e.g. a runner with 5 tips comes before one with 3.
 */
package com.fenrodex.util.comparator;

import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.bo.Runner;

import java.util.Comparator;

public class TipsRunnersComparator implements Comparator<IRPBOObject> 
{
	@Override	 
	public int compare(IRPBOObject object1, IRPBOObject object2) 
	{
		Runner tip1 = (Runner) object1;
		Runner tip2 = (Runner) object2;
		
		Integer color1 = new Integer(tip1.getTipsQuantity());
		Integer color2 = new Integer(tip2.getTipsQuantity());
	
	    return (color1 > color2) ? -1 : ((color1 < color2) ? 1 : 0);   
	}

}
