/*
 * A dialog holding a single EditText that the engine configures by index codes. Confirming it
 * through the IME action hands the text to nativeeditboxcallback and dismisses the dialog.
 */
package org.cocos2dx.lib;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

public class Cocos2dxEditBoxDialog extends Dialog {
	// the engine's input modes, input flags and return types, by their codes (any text is single line,
	// so that the IME action confirms it)
	private static final int[] INPUT_MODES = {
		InputType.TYPE_CLASS_TEXT,
		InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
		InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED,
		InputType.TYPE_CLASS_PHONE,
		InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI,
		InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL,
		InputType.TYPE_CLASS_TEXT };
	private static final int[] INPUT_FLAGS = {
		InputType.TYPE_TEXT_VARIATION_PASSWORD,
		InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
		InputType.TYPE_TEXT_FLAG_CAP_WORDS,
		InputType.TYPE_TEXT_FLAG_CAP_SENTENCES,
		InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS };
	private static final int[] RETURN_TYPES = {
		EditorInfo.IME_ACTION_UNSPECIFIED,
		EditorInfo.IME_ACTION_DONE,
		EditorInfo.IME_ACTION_SEND,
		EditorInfo.IME_ACTION_SEARCH,
		EditorInfo.IME_ACTION_GO };

	private String mTitle;
	private String mContent;
	private int mInputMode;
	private int mInputFlag;
	private int mReturnType;
	private int mMaxLength;

	/**
	 * inputMode indexes INPUT_MODES (0 to 6), inputFlag indexes INPUT_FLAGS (0 to 4) and
	 * returnType indexes RETURN_TYPES (0 to 4); any other value throws
	 * ArrayIndexOutOfBoundsException in onCreate.
	 */
	public Cocos2dxEditBoxDialog(Context context, String title, String content, int inputMode, int inputFlag, int returnType, int maxLength) {
		super(context);
		mTitle = title;
		mContent = content;
		mInputMode = inputMode;
		mInputFlag = inputFlag;
		mReturnType = returnType;
		mMaxLength = maxLength;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(mTitle);

		final EditText input = new EditText(getContext());
		// Mode and flag are OR-ed together: for example, mode 2 with flag 1 gives a signed number
		// field without suggestions.
		input.setInputType(INPUT_MODES[mInputMode] | INPUT_FLAGS[mInputFlag]);
		// This comes after setInputType, which can install a transformation of its own.
		if (mInputFlag == 0) {
			// hides a numeric password too, whose class has another password variation
			input.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		input.setImeOptions(RETURN_TYPES[mReturnType]);
		// A maxLength of zero or less leaves the length unlimited.
		if (mMaxLength > 0) {
			input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(mMaxLength) });
		}
		// Set after the filter, so content longer than maxLength is cut too: with a limit of 4,
		// "123456" becomes "1234".
		input.setText(mContent);
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				// A key press reaches this listener on key up as well. Taking only the down event,
				// or the null event of an IME action, hands the text on once. Returning true
				// consumes both.
				if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
					Cocos2dxHelper.nativeeditboxcallback(input.getText().toString());
					dismiss();
				}
				return true;
			}
		});
		setContentView(input);
	}
}
