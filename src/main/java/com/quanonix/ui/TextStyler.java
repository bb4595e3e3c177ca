package com.quanonix.ui;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.widget.TextView;

import com.quanonix.R;

import java.util.regex.Pattern;

/**
 * Puts text appearance spans on the tips: a highlighted part of a text, a whole resource text in
 * one style, or the part of a formatted text that came from its argument.
 */
public class TextStyler {
	private static final TextStyler instance = new TextStyler();
	private static final Pattern ARGUMENT = Pattern.compile("%(\\d+\\$)?s");

	public static TextStyler getInstance() {
		return instance;
	}

	/** Shows whole with each occurrence of part in bold large text. */
	public void highlightText(Context context, TextView view, String part, String whole) {
		SpannableString text = new SpannableString(whole);
		for (int i = whole.indexOf(part); part.length() > 0 && i >= 0; i = whole.indexOf(part, i + part.length())) {
			text.setSpan(new TextAppearanceSpan(context, R.style.list_primary_xl_bold), i, i + part.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		view.setText(text);
	}

	/** Shows the string resource strRes in the text appearance styleRes. */
	public void styleResText(Context context, TextView view, int strRes, int styleRes) {
		SpannableString text = new SpannableString(context.getText(strRes));
		text.setSpan(new TextAppearanceSpan(context, styleRes), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(text);
	}

	/** Shows text with its markup (bold, italic, ...) turned into spans. */
	public void styleText(Context context, TextView view, String text) {
		view.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
	}

	/**
	 * The view shows template formatted with arg, as it is or rendered from HTML. Where the
	 * argument shows in the view's text, it gets the text appearance styleRes; the rest keeps its
	 * spans.
	 */
	public void highlightFormatArgument(Context context, TextView view, String template, String arg, int styleRes) {
		CharSequence shown = view.getText();
		String plain = shown.toString();
		String part = arg;
		int start = plain.indexOf(part);
		if (start < 0) {
			part = Html.fromHtml(arg, Html.FROM_HTML_MODE_LEGACY).toString();
			start = plain.indexOf(part);
		}
		if (!ARGUMENT.matcher(template).find() || start < 0 || part.isEmpty()) {
			return;
		}
		SpannableString text = new SpannableString(shown);
		text.setSpan(new TextAppearanceSpan(context, styleRes), start, start + part.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(text);
	}
}
