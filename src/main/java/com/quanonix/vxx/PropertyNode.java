package com.quanonix.vxx;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One property of a vCard or vCalendar block, as the reader hands it on: the name without its
 * group ("TEL" for "item1.TEL"), the decoded value, the value split at its unescaped ';' (the
 * components of N, ADR, ORG), and the TYPE parameters in upper case ("TEL;HOME;VOICE" and
 * "TEL;TYPE=home,voice" both give HOME and VOICE).
 */
public class PropertyNode {
	public String propName = "";
	public String propValue = "";
	public List<String> propValue_vector = new ArrayList<String>();
	public Set<String> paramMap_TYPE = new HashSet<String>();
}
