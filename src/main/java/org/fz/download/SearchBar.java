package org.fz.download;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A search field and its button; the server's answer to a search goes to the listener.
 */
public class SearchBar extends LinearLayout {
	Context context;
	private final ResponseListener listener;

	public SearchBar(Context context, ResponseListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		EditText input = new EditText(context);
		input.setSingleLine();
		// Width 0 with weight 1 lets the field take all the width the button leaves.
		addView(input, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
		Button button = new Button(context);
		button.setText("搜索");
		button.setOnClickListener(new InputClickListener(this, input));
		addView(button, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	public void search(String text) {
		try {
			// The query is URL-encoded as UTF-8, so "a b" is sent as "apps?q=a+b".
			AdInfo.request(context, "apps?q=" + URLEncoder.encode(text, "UTF-8"), listener);
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always there
		}
	}
}
