package com.quanonix.vxx;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the blocks a reader found, in the order they begin (a VCALENDAR before the VEVENTs
 * inside it).
 */
public class VDataBuilder {
	/** Charset of quoted-printable values that name no CHARSET (VxxConfig.xml qpcharset). */
	public static String sDefaultCharsetForQP = "ISO-8859-1";

	public List<VNode> vNodeList = new ArrayList<VNode>();
}
