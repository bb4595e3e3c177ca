package com.quanonix.vxx;

import java.util.ArrayList;
import java.util.List;

/** One BEGIN..END block (VCARD, VCALENDAR, VEVENT, ...) with its properties in order. */
public class VNode {
	public String VName = "";
	public List<PropertyNode> propList = new ArrayList<PropertyNode>();
}
