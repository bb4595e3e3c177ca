package com.quanonix.obex;

import java.nio.charset.StandardCharsets;

/** Phonebook Access: GET of the phone's whole phonebook object. */
public class PbapSession extends AbstractObexSession {
	@Override
	public byte[] getBody() {
		// the Name as addUnicodeHeader takes it: UTF-16 with swapped bytes, null-terminated
		return "telecom/pb.vcf\0".getBytes(StandardCharsets.UTF_16LE);
	}
}
