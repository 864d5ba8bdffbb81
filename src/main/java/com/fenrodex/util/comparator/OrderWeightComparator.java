/*
 * Orders Runner objects by a weight string of the form "first-second". Runners without a weight
 * come first, then larger first values, then larger second values. Any remaining tie falls back to
 * the runner number in ascending order. Both arguments must be Runner instances, as each is cast.
 */
package com.fenrodex.util.comparator;

import com.fenrodex.bo.IRPBOObject;
import com.fenrodex.bo.Runner;

import java.util.Comparator;

public class OrderWeightComparator implements Comparator<IRPBOObject>
{

	 @Override	 
	 public int compare(IRPBOObject object1, IRPBOObject object2) 
	 {
    	Runner tip1 = (Runner) object1;
    	Runner tip2 = (Runner) object2;
    	    	    	    	    		    	    	
    	// A null weight counts as empty, so it sorts ahead of any runner whose weight is set.
    	String tip1Weight  = (tip1.getWeight() == null)  ? "" : tip1.getWeight();
    	String tip2Weight  = (tip2.getWeight() == null)  ? "" : tip2.getWeight();
    	
    	/* check empty values */
    	if (tip1Weight.equals("") && !tip2Weight.equals("")) return -1;
		if (!tip1Weight.equals("") && tip2Weight.equals("")) return 1;
		if (tip1Weight.equals("") && tip2Weight.equals("")) return compareByNumber(tip1, tip2);
    	
    	// A non-empty weight must hold two integers joined by a hyphen, since both halves are
    	// parsed. E.g. "10-2" sorts before "9-5" because 10 > 9 returns -1.
    	String[] weightTip1 = tip1.getWeight().split("-");
    	String[] weightTip2 = tip2.getWeight().split("-");

    	Integer integer1, integer2; 
    	
    	/* compare first containers, heavier weights first */
    	integer1 = new Integer(weightTip1[0]); 
    	integer2 = new Integer(weightTip2[0]);
    	
    	if( integer1 < integer2 ) return 1;
    	else if( integer1 > integer2 ) return -1;
    	
    	/* compare second containers if first equals */
    	integer1 = new Integer(weightTip1[1]); 
    	integer2 = new Integer(weightTip2[1]);
    	
    	if( integer1 < integer2 ) return 1;
    	else if( integer1 > integer2 ) return -1;
    	else return compareByNumber(tip1, tip2);  
	}
    	
	/**
	 * Empty numbers sort first; otherwise both numbers are parsed as integers and compared in
	 * ascending order.
	 */
	private int compareByNumber(Runner tip1, Runner tip2) 
	{
		/* check empty values */
	    if (tip1.getNumber().equals("") && !tip2.getNumber().equals("")) return -1;
	    if (!tip1.getNumber().equals("") && tip2.getNumber().equals("")) return 1;
	    if (tip1.getNumber().equals("") && tip2.getNumber().equals("")) return 0;
    	   
	    Integer integer1, integer2;   
	    
    	integer1 = new Integer(tip1.getNumber()); 
    	integer2 = new Integer(tip2.getNumber());
    	    	
    	if( integer1 < integer2 ) return -1;
    	else return (integer1 > integer2) ? 1 : 0;
	}
}
