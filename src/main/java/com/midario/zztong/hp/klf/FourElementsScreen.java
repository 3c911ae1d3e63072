/*
 * Builds its form in code, stacked vertically: two label rows whose value views the caller fills,
 * three single-line edits and a submit button. A click listener set on this view is attached to
 * the submit button, wrapped so the edits are read into the public fields first. The listener then
 * receives this screen and can read them.
 */
package com.midario.zztong.hp.klf;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midario.pos.hp.StringResourceIds;

/**
 * 四要素: amount and card number, the holder's name, ID number and phone, and a submit button.
 * The click listener set on this view runs on submit, after the fields are read.
 */
public class FourElementsScreen extends LinearLayout {
	public TextView amountView;
	public TextView accountView;
	public String accountNumber;
	/**
	 * name, idNumber and phoneNumber are written only on submit, trimmed, so they are null before
	 * the first submit.
	 */
	public String name;
	public String idNumber;
	public String phoneNumber;
	private final EditText nameEdit;
	private final EditText idNumberEdit;
	private final EditText phoneEdit;
	private final Button submitButton;

	public FourElementsScreen(Context context) {
		this(context, null);
	}

	public FourElementsScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setPadding(20, 20, 20, 20);
		amountView = addRow(context, "金额");
		accountView = addRow(context, "卡号");
		nameEdit = addEdit(context, StringResourceIds.hint_input_user_name, InputType.TYPE_CLASS_TEXT);
		idNumberEdit = addEdit(context, StringResourceIds.hint_input_id_no, InputType.TYPE_CLASS_TEXT);
		phoneEdit = addEdit(context, StringResourceIds.register_phone_tip, InputType.TYPE_CLASS_PHONE);
		submitButton = new Button(context);
		submitButton.setText("确定");
		addView(submitButton, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Returns the empty value view of a new row labelled with a full-width colon.
	 */
	private TextView addRow(Context context, String label) {
		LinearLayout row = new LinearLayout(context);
		TextView labelView = new TextView(context);
		labelView.setText(label + "：");
		row.addView(labelView);
		TextView value = new TextView(context);
		row.addView(value);
		addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return value;
	}

	/**
	 * hint is a string resource id, not text.
	 */
	private EditText addEdit(Context context, int hint, int inputType) {
		EditText edit = new EditText(context);
		edit.setHint(hint);
		edit.setInputType(inputType);
		edit.setSingleLine(true);
		addView(edit, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return edit;
	}

	/**
	 * Each call replaces the submit handler; clicks on the layout itself are not wired. With a
	 * null listener, submit still refreshes the fields.
	 */
	@Override
	public void setOnClickListener(final View.OnClickListener l) {
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				name = nameEdit.getText().toString().trim();
				idNumber = idNumberEdit.getText().toString().trim();
				phoneNumber = phoneEdit.getText().toString().trim();
				if (l != null) {
					l.onClick(FourElementsScreen.this);
				}
			}
		});
	}
}
