/*
 * Read-only field for choosing a bank area from a dialog. A tap reaches showDialog through
 * BankAreaClickListener, and showDialog builds a new AlertDialog around an inflated search box and
 * a list backed by the one BankListAdapter created in init. A tapped row closes the dialog through
 * BankAreaItemClickListener and hands its AreaInfo to listener. Items arrive only through
 * setBanks, and a TextWatcher added to this view goes to the dialog's search box instead.
 */
package com.midario.card.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.midario.pos.hp.ZZTong;
import com.midario.pos.hp.ColorResources;
import com.midario.pos.hp.ViewIds2;
import com.midario.pos.hp.LayoutIds;
import com.midario.pos.hp.StringResourceIds;
import com.midario.zztong.hp.adapter.BankListAdapter;
import com.midario.zztong.hp.model.AreaInfo;

import java.util.List;

public class HPBankAreaEditView extends EditText {

	BankListAdapter adapter = null;
	BankAreaSelectListener listener;

	private EditText searchEdit;
	private ListView bankList;
	private View dialogView;
	private TextWatcher textWatcher;
	private AlertDialog dialog;

	public HPBankAreaEditView(Context context) {
		super(context);
		init();
	}

	public HPBankAreaEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HPBankAreaEditView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	final void showDialog() {
		AlertDialog.Builder localBuilder = new AlertDialog.Builder(getContext());
		localBuilder.setTitle(StringResourceIds.public_opening_bankProvince_hint);
		View contentView = this.createDialogView();
		localBuilder.setView(contentView);
		// Each call replaces the field, so dismissDialog only reaches the newest dialog.
		this.dialog = localBuilder.create();
		this.dialog.show();
	}

	/**
	 * When the field is already null this does nothing; if dismiss throws, the field is still
	 * cleared.
	 */
	final void dismissDialog() {
		try {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			dialog = null;
		}
	}

	private View createDialogView() {
		this.dialogView = inflate(this.getContext(), LayoutIds.pop_subbank_dialog, null);
		this.searchEdit = (EditText) dialogView.findViewById(ViewIds2.et_subbank);
		this.searchEdit.addTextChangedListener(this.textWatcher);
		this.bankList = (ListView) dialogView.findViewById(ViewIds2.sub_bank_list);
		ViewGroup.LayoutParams localLayoutParams = bankList.getLayoutParams();
		// The list is half of ZZTong.screenHeight tall, e.g. 960 for 1920.
		localLayoutParams.height = (ZZTong.screenHeight / 2);
		Drawable divider = getResources().getDrawable(ColorResources.bank_list_view_divider);
		this.bankList.setDivider(divider);
		this.bankList.setDividerHeight(1);
		this.bankList.setAdapter(adapter);
		this.bankList.setOnItemClickListener(new BankAreaItemClickListener(this));
		this.adapter.clear();
		return this.dialogView;
	}

	public void init() {
		// Not focusable, so the field is not typed into and a tap goes to the click listener.
		setFocusable(false);
		setOnClickListener(new BankAreaClickListener(this));
		adapter = new BankListAdapter(getContext());
	}

	public synchronized void setBanks(List<AreaInfo> banks) {
		adapter.setItems(banks);
	}

	/**
	 * Only the last watcher passed in is kept, and it is attached on the next showDialog rather
	 * than to this view.
	 */
	@Override
	public void addTextChangedListener(TextWatcher watcher) {
		this.textWatcher = watcher;
	}

	public void setLisenter(BankAreaSelectListener listener) {
		this.listener = listener;
	}
}
