/*
 * Orders objects by a list of sort conditions, each naming a property and a direction. Conditions
 * are tried in the order addCondition added them, and a later one decides only when all earlier
 * ones tie. Each condition reads the property by reflection, through a no-argument getter or else
 * through get(String). It then handles nulls, equal values, Comparables, arrays and other objects,
 * in that order. An error while reading or comparing makes compare return 0 for that pair.
 */
package com.ibm.websphere.personalization.rules;

import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;

public class PznOrderComparator implements Comparator {

	private static final String CLASS_NAME = PznOrderComparator.class.getName();
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, (C) Copyright Example Vendor Corp. - All Rights reserved.";
    private static final Logger log = LogFactory.getLog(PznOrderComparator.class);
	
	/**
	 * Conditions in priority order; the first non-zero result decides.
	 */
	ArrayList sortConditions = new ArrayList();
	
	/**
	 * When true, 'get' plus the capitalized attribute name is used as the getter;
	 * when false, the attribute is taken as the complete method name
	 * (default=true).
	 */
	boolean prePendGet = true;
	
	public PznOrderComparator() {
		
	}
	public PznOrderComparator(boolean newPrePendGet) {
		prePendGet = newPrePendGet;
	}
	
	protected class SortCondition {
		protected String getter;
		protected String direction;
		
		SortCondition(String getterIn, String directionIn) {
			getter = getterIn;
			direction = directionIn;
		}
		
		/**
		 * Returns int value of result of the comparison
		 * of the values read from the input objects
		 * through this condition's getter.
		 * @param one
		 * @param two
		 * @return int
		 * @throws PersonalizationException if something goes wrong
		 */
		protected int compare(Object one, Object two) throws PersonalizationException {
			if (log.isEntryExitEnabled())
	            log.entering(PznOrderComparator.class.getName(), "compare", new Object[]{one, two});
			int result = 0;
			StringBuffer getterBuffer = new StringBuffer();
			// With prePendGet an attribute "title" becomes getTitle; otherwise the attribute is
			// used as the method name unchanged.
			if (prePendGet)
			{
				getterBuffer.append("get");
				getterBuffer.append(getter.substring(0,1).toUpperCase());
				getterBuffer.append(getter.substring(1));
			}
			else
				getterBuffer.append(getter);
			try {
                Object val1 = null;
                Object val2 = null;
				Class classOne = one.getClass();
				Class classTwo = two.getClass();
				
				Method oneGetter;
				Method twoGetter;
				
				try {
					oneGetter = classOne.getMethod(getterBuffer.toString());
                    val1 = oneGetter.invoke(one);	
					twoGetter = classTwo.getMethod(getterBuffer.toString());					
					val2 = twoGetter.invoke(two);

				}
				// If this is thrown, then assume attribute was passed-in
				// as "get(attr)" and use "get" method.
				catch (NoSuchMethodException nsme) {
					// When no no-argument method of that name exists, get(String) is called on
					// each object with the raw attribute name.
					Class paramString = this.getter.getClass();
					String[] args = {this.getter};
					oneGetter = classOne.getMethod("get", paramString);
					val1 = oneGetter.invoke(one, args);
					twoGetter = classTwo.getMethod("get", paramString);
					val2 = twoGetter.invoke(two, args);
				}
				
				if (log.isDebugEnabled()) {
					Object[] parms = {val1, val2};
					log.debug("compare", "val1 & val2", parms);
				}
				
				
				// In ascending order nulls sort before any value.
				if (val1 == null && val2 == null) {
					result = 0;
				} else if (val1 == null) {
					result = -1;
				}
				else if (val2 == null) {
					result = 1;
				}
				else if (val1.equals(val2)) {
					result = 0;
				}
				else if ((val1 instanceof Comparable) && (val2 instanceof Comparable)) {
					// The ordering comes from val1's compareTo; an exception thrown there is
					// wrapped in the PersonalizationException below.
					Comparable comp = (Comparable) val1;
					result = comp.compareTo(val2);
				}
				// Arrays are compared by the string forms of their elements.
				
				else if (val1.getClass().isArray() || val2.getClass().isArray()) {
					// Arrays are not Comparable, so a String compared with a String[] reaches this
					// branch.
					if (val1.getClass().isArray() && val2.getClass().isArray()) {
						result = compareArrays(val1, val2);
					}
					else {
						result = compareArrayAndString(val1, val2);
					}
				}
				else {
					// Any other values are compared by their string forms.
					result = (val1.toString()).compareTo(val2.toString());					
				}						
			}
			
			// Catch any exceptions that may occur from this
			catch (Exception e) {
                String[] parms = {};
                throw new PersonalizationException("PznOrderComparator:compare() - Error  attempting to get values to compare: " + e.toString(), parms, e);
			}
			
			// Any direction other than "descending", ignoring case, keeps ascending order;
			// negating also moves nulls to the end.
			if (direction.equalsIgnoreCase("descending")) {
				result = -1 * result;
			}
			if (log.isEntryExitEnabled())
				 log.exiting(PznOrderComparator.class.getName(), "compare", new Integer(result));
			return result;
		}
	}
	
	/**
	 * An empty array sorts first. Otherwise the array's first element is compared with the other
	 * value by string form, and on a tie the array sorts after: {"b","c"} against "b" gives 1.
	 */
	private int compareArrayAndString(Object val1, Object val2) {
        if (log.isEntryExitEnabled())
            log.entering(CLASS_NAME, "compareArrayAndString", new Object[]{val1, val2});
		int result = 0;
		boolean array1 = val1.getClass().isArray();
		boolean array2 = val2.getClass().isArray();
		if (array1 && Array.getLength(val1) == 0 && array2 && Array.getLength(val2) == 0) {
			result = 0;
		}
		else if (array1 && Array.getLength(val1) == 0) {
			result = -1;
		}
		else if (array2 && Array.getLength(val2) == 0) {
			result = 1;
		}
		else {
			Object obj1;
			Object obj2;
			
			if (array1) {
			 	obj1 = Array.get(val1, 0);
			}
			else {
				obj1 = val1;
			}
	
			if (array2) {
			 	obj2 = Array.get(val2, 0);
			}
			else {
				obj2 = val2;
			}
	
			result = obj1.toString().compareTo(obj2.toString());
			if (result == 0) {
				result = (array1 ? 1 : -1);
			}
		}
        if (log.isEntryExitEnabled())
            log.exiting(CLASS_NAME, "compareArrayAndString", new Integer(result));
		return result;
	}
	
	/**
	 * Compares element by element on string forms. An empty array sorts first, and when one array
	 * is a prefix of the other the shorter sorts first: {"a"} against {"a","b"} gives -1.
	 */
	private int compareArrays(Object val1, Object val2) {
        if (log.isEntryExitEnabled())
            log.entering(CLASS_NAME, "compareArrays", new Object[]{val1, val2});
		int result = 0;
		if (Array.getLength(val1) == 0 && Array.getLength(val2) == 0) {
			result = 0;
		}
		else if (Array.getLength(val1) == 0) {
			result = -1;
		}
		else if (Array.getLength(val2) == 0) {
			result = 1;
		}
		else {
			for (int i = 0; i < Array.getLength(val1) && i < Array.getLength(val2); i++) {
				Object obj1 = Array.get(val1, i);
				Object obj2 = Array.get(val2, i);
					
				result = obj1.toString().compareTo(obj2.toString());
				if (result != 0) {
					break;
				}
			}
			// If we haven't figured it out yet and one array is longer than the other, then
			//   the longer array takes precedence.
			if (result == 0 && Array.getLength(val1) != Array.getLength(val2)) {
				result = (Array.getLength(val1) < Array.getLength(val2) ? -1 : 1 );
			}
		}
        if (log.isEntryExitEnabled())
            log.exiting(CLASS_NAME, "compareArrays", new Integer(result));
		return result;
	}
	
	/**
	 * Conditions added later act only as tie-breakers for earlier ones.
	 */
	public void addCondition(String get, String direction) {
		(this.sortConditions).add(new SortCondition(get, direction));
	}
	
	/**
	 * With no conditions, every pair compares as equal.
	 */
	public int compare(Object one, Object two) {
		int result = 0;
		try {
			for( int i=0; result==0 && i<this.sortConditions.size(); i++ ) {
				result = ((SortCondition)this.sortConditions.get(i)).compare(one, two);
			}
		}
		catch( PersonalizationException personalizationException ) {
			 // The exception is logged only when debug is on, and the pair counts as equal because
			 // result is still 0 at that point.
			 if(log.isDebugEnabled())
			 {
				 	log.error(PznOrderComparator.class.getName(), "compare",
							"PersonalizationException occured in sort compare", personalizationException );
			 }
		}
		return result;
	}
}
