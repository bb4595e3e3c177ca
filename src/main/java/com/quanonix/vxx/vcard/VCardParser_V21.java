package com.quanonix.vxx.vcard;

import android.util.Base64;

import com.quanonix.vxx.PropertyNode;
import com.quanonix.vxx.VDataBuilder;
import com.quanonix.vxx.VNode;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * vCard 2.1 reader. Lines are joined first: a line starting with a space or tab continues the one
 * before (folding), a quoted-printable value ending in "=" goes on in the next line, and the lines
 * of a base64 value run until a blank line or the next property. Each line is then
 * "[group.]NAME[;PARAM...]:value". Each BEGIN..END block becomes a VNode of the builder.
 */
public class VCardParser_V21 {
	/** Characters a backslash escapes in values (VxxConfig.xml esc/vcard). */
	public static String msEscSet = ";\\";
	/** Escapes are also taken out of whole values, not only of the ';'-separated components. */
	public static boolean mbEscSoloProperty = true;

	protected String version() {
		return "2.1";
	}

	protected String escSet() {
		return msEscSet;
	}

	/**
	 * False when the text holds no block, a block is left open or closed without being opened, or
	 * a VERSION is not this reader's; the builder is then left as it was.
	 */
	public boolean parse(InputStream is, String charset, VDataBuilder builder) throws IOException, VCardException {
		List<VNode> nodes = new ArrayList<VNode>();
		ArrayDeque<VNode> open = new ArrayDeque<VNode>();
		for (String line : unfold(new BufferedReader(new InputStreamReader(is, charset)))) {
			PropertyNode prop = property(line);
			if (prop == null) {
				continue;
			}
			if (prop.propName.equals("BEGIN")) {
				VNode node = new VNode();
				node.VName = prop.propValue.trim().toUpperCase();
				nodes.add(node);
				open.push(node);
			} else if (prop.propName.equals("END")) {
				if (open.isEmpty() || !open.pop().VName.equalsIgnoreCase(prop.propValue.trim())) {
					return false;
				}
			} else if (!open.isEmpty()) {
				if (prop.propName.equals("VERSION") && !prop.propValue.trim().equals(version())) {
					return false;
				}
				open.peek().propList.add(prop);
			}
		}
		if (nodes.isEmpty() || !open.isEmpty()) {
			return false;
		}
		builder.vNodeList.addAll(nodes);
		return true;
	}

	private static List<String> unfold(BufferedReader reader) throws IOException {
		List<String> lines = new ArrayList<String>();
		for (String line; (line = reader.readLine()) != null; ) {
			int last = lines.size() - 1;
			String prev = last < 0 ? "" : lines.get(last);
			String head = prev.indexOf(':') < 0 ? "" : prev.substring(0, prev.indexOf(':')).toUpperCase();
			if (head.contains("QUOTED-PRINTABLE") && prev.endsWith("=")) {
				lines.set(last, prev.substring(0, prev.length() - 1) + line);
			} else if (last >= 0 && (line.startsWith(" ") || line.startsWith("\t"))) {
				lines.set(last, prev + line.substring(1));
			} else if ((head.contains("BASE64") || head.contains("ENCODING=B")) && line.length() > 0 && line.indexOf(':') < 0) {
				lines.set(last, prev + line);
			} else if (line.length() > 0) {
				lines.add(line);
			}
		}
		return lines;
	}

	/** Null for a line without ':'. */
	private PropertyNode property(String line) throws IOException {
		int colon = line.indexOf(':');
		if (colon < 0) {
			return null;
		}
		String[] head = line.substring(0, colon).split(";");
		PropertyNode prop = new PropertyNode();
		prop.propName = head[0].substring(head[0].lastIndexOf('.') + 1).trim().toUpperCase();
		String encoding = "";
		String charset = null;
		for (int i = 1; i < head.length; i++) {
			int eq = head[i].indexOf('=');
			String value = head[i].substring(eq + 1).trim();
			String key = eq >= 0 ? head[i].substring(0, eq).trim().toUpperCase()
					: value.equalsIgnoreCase("QUOTED-PRINTABLE") || value.equalsIgnoreCase("BASE64") ? "ENCODING" : "TYPE";
			if (key.equals("TYPE")) {
				for (String type : value.split(",")) {
					prop.paramMap_TYPE.add(type.trim().toUpperCase());
				}
			} else if (key.equals("ENCODING")) {
				encoding = value.toUpperCase();
			} else if (key.equals("CHARSET")) {
				charset = value;
			}
		}
		String value = line.substring(colon + 1);
		if (encoding.equals("QUOTED-PRINTABLE")) {
			String qpCharset = charset != null ? charset : VDataBuilder.sDefaultCharsetForQP;
			value = new String(quotedPrintable(value, qpCharset), qpCharset);
		} else if (encoding.equals("BASE64") || encoding.equals("B")) {
			value = new String(Base64.decode(value.replaceAll("\\s", ""), Base64.DEFAULT), charset != null ? charset : "UTF-8");
		}
		StringBuilder part = new StringBuilder();
		StringBuilder whole = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' && i + 1 < value.length() && escSet().indexOf(value.charAt(i + 1)) >= 0) {
				c = value.charAt(++i);
				c = c == 'n' || c == 'N' ? '\n' : c;
				part.append(c);
			} else if (c == ';') {
				prop.propValue_vector.add(part.toString());
				part.setLength(0);
			} else {
				part.append(c);
			}
			whole.append(c);
		}
		prop.propValue_vector.add(part.toString());
		prop.propValue = mbEscSoloProperty ? whole.toString() : value;
		return prop;
	}

	/** "=XX" is the byte XX; any other character stands for itself. */
	private static byte[] quotedPrintable(String value, String charset) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '=' && i + 2 < value.length() && Character.digit(value.charAt(i + 1), 16) >= 0
					&& Character.digit(value.charAt(i + 2), 16) >= 0) {
				out.write(Integer.parseInt(value.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				out.write(String.valueOf(c).getBytes(charset));
			}
		}
		return out.toByteArray();
	}
}
