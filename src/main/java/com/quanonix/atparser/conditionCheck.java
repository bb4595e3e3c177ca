package com.quanonix.atparser;

import java.util.ArrayList;

/**
 * Decides whether the Skip positions of an AtEngine.xml policy are skipped for one record. The
 * condition is "N=text": skipped when the record's slice N (1-based) is exactly text. Without a
 * condition the positions are always skipped.
 */
public class conditionCheck {
	public static boolean check(String condition, ArrayList<String> slices, int entryIndex)
	{
		if (condition == null || condition.length() == 0)
			return true;
		int sep = condition.indexOf('=');
		int pos = Integer.parseInt(condition.substring(0, sep).trim());
		return pos >= 1 && pos <= slices.size() && slices.get(pos - 1).equals(condition.substring(sep + 1));
	}
}
