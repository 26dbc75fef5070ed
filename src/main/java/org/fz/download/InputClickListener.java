/*
 * Starts a SearchBar search with the trimmed text of its input field and then hides the soft
 * keyboard. Empty or whitespace-only input shows a toast instead and searches nothing.
 */
package org.fz.download;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

class InputClickListener implements View.OnClickListener {
	final SearchBar owner;
	final EditText input;

	InputClickListener(SearchBar owner, EditText input) {
		this.owner = owner;
		this.input = input;
	}

	@Override
	public void onClick(View view) {
		if ("".equals(this.input.getText().toString().trim())) {
			// The toast text says the input cannot be empty.
			Toast.makeText(this.owner.context, "输入不能为空！", Toast.LENGTH_LONG).show();
		} else {
			// Leading and trailing spaces are removed: "  abc " searches "abc".
			this.owner.search(this.input.getText().toString().trim());
			InputMethodManager manager = (InputMethodManager) this.owner.context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(
					this.input.getWindowToken(), 0);
		}
	}
}
