/*
 * Offers whole email addresses in the drop-down while the user types: the text before any '@' is
 * joined to each built-in suffix that starts with what follows the '@'. The adapter list is
 * rebuilt on every filter pass.
 */
package net.quatenex.szxy.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

/**
 * 邮箱输入框：输入@之前的部分后，下拉提示常用邮箱后缀
 */
public class EmailAutoCompleteTextView extends AutoCompleteTextView {

	private static final String[] EMAIL_SUFFIXES = { "@qq.com", "@163.com", "@126.com", "@139.com", "@sina.com",
			"@sohu.com", "@gmail.com", "@hotmail.com", "@yahoo.com" };

	public EmailAutoCompleteTextView(Context context) {
		super(context);
		init(context);
	}

	public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public EmailAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// A threshold of 1 starts suggestions from the first typed character.
		setThreshold(1);
		// The adapter starts empty; performFiltering fills it.
		setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line));
	}

	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		String input = text.toString();
		@SuppressWarnings("unchecked")
		ArrayAdapter<String> adapter = (ArrayAdapter<String>) getAdapter();
		// The list is cleared first so suggestions from earlier input don't pile up.
		adapter.clear();
		if (input.length() > 0) {
			int at = input.indexOf('@');
			String name = at < 0 ? input : input.substring(0, at);
			String domain = at < 0 ? "" : input.substring(at);
			for (String suffix : EMAIL_SUFFIXES) {
				if (suffix.startsWith(domain)) {
					adapter.add(name + suffix);
				}
			}
		}
		// The base filter runs after the list is rebuilt, so it works on the new candidates.
		super.performFiltering(text, keyCode);
	}
}
