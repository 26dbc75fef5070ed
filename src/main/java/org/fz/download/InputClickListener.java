package org.fz.download;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Searches with the trimmed input and hides the keyboard. Blank input only shows a toast.
 */
class InputClickListener implements View.OnClickListener {
	final SearchBar owner;
	final EditText input;

	InputClickListener(SearchBar paramSearchBar, EditText paramEditText) {
		this.owner = paramSearchBar;
		this.input = paramEditText;
	}

	@Override
	public void onClick(View paramView) {
		if ("".equals(this.input.getText().toString().trim())) {
			// The toast text says the input cannot be empty. The 1 is the long duration.
			Toast.makeText(this.owner.context, "输入不能为空！", 1).show();
		} else {
			this.owner.search(this.input.getText().toString().trim());
			InputMethodManager localInputMethodManager = (InputMethodManager) this.owner.context
					.getSystemService("input_method");
			localInputMethodManager.hideSoftInputFromWindow(
					this.input.getWindowToken(), 0);
		}
	}
}
