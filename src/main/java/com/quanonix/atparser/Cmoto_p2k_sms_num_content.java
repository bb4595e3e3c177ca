/*
 * Splits the first argument at CRLF into two lines and emits three values: the first line without
 * its first and last characters, the second line decoded as ucshex, and "-1". For example,
 * "\"123\"\r\n0041" gives "123", "A" and "-1". An empty list or a single line returns false.
 */
package com.quanonix.atparser;

import java.util.ArrayList;

class Cmoto_p2k_sms_num_content extends CCmobineProcType {
	// public so that it can be created through reflection
	public Cmoto_p2k_sms_num_content() {
	}

	@Override
	public boolean procValue(ArrayList<String> args) {
		boolean z;
		if (args.size() < 1)
			z = false;
		else {
			String[] t = args.get(0).split("\r\n");
			if (t.length < 2)
				z = false;
			else {
				String number = t[0].substring(1, t[0].length() - 1);
				m_result.add(new FieldValue(number));

				String content = t[1];
				DecodeUtils du = new DecodeUtils();
				content = du.decode("ucshex", content);	
				m_result.add(new FieldValue(content));

				m_result.add(new FieldValue(String.valueOf(-1)));
				z = true;
			}

		}
		return z;
	}
}
