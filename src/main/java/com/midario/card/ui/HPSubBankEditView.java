/*
 * Read-only field for choosing a sub-bank from a dialog. SubBankClickListener calls showDialog on
 * each tap, and showDialog builds a new AlertDialog holding an inflated search box and a list fed
 * by the single BankSelectAdapter created in init. SubBankItemClickListener closes the dialog and
 * hands the chosen BankInfo to listener. setBanks is the only way items reach the adapter, and a
 * TextWatcher added to this view is kept for the dialog's search box rather than attached here.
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
import com.midario.zztong.hp.adapter.BankSelectAdapter;
import com.midario.zztong.hp.model.BankInfo;

import java.util.List;

public class HPSubBankEditView extends EditText {

	BankSelectAdapter adapter = null;
	SubBankSelectListener listener;
	/**
	 * Package-private because SubBankItemClickListener dismisses it directly; it is null whenever
	 * dismissDialog has run since the last showDialog.
	 */
	AlertDialog dialog;

	private EditText searchEdit;
	private ListView bankList;
	private View dialogView;
	private TextWatcher textWatcher;

	public HPSubBankEditView(Context context) {
		super(context);
		init();
	}

	public HPSubBankEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HPSubBankEditView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	final void showDialog() {
		AlertDialog.Builder localBuilder = new AlertDialog.Builder(getContext());
		localBuilder.setTitle(StringResourceIds.public_opening_bank_hint);
		View contentView = this.createDialogView();
		localBuilder.setView(contentView);
		dialog = localBuilder.create();
		dialog.show();
	}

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
		// The watcher is whichever one addTextChangedListener stored last; after several calls
		// only the final one is attached.
		this.searchEdit.addTextChangedListener(this.textWatcher);
		this.bankList = (ListView) dialogView.findViewById(ViewIds2.sub_bank_list);
		ViewGroup.LayoutParams localLayoutParams = bankList.getLayoutParams();
		// Half of ZZTong.screenHeight, e.g. 960 for 1920.
		localLayoutParams.height = (ZZTong.screenHeight / 2);
		Drawable divider = getResources().getDrawable(ColorResources.bank_list_view_divider);
		this.bankList.setDivider(divider);
		this.bankList.setDividerHeight(1);
		bankList.setAdapter(this.adapter);
		bankList.setOnItemClickListener(new SubBankItemClickListener(this));
		this.adapter.clear();
		return this.dialogView;
	}

	/**
	 * Public way to close the dialog from outside the package, with the same effect as
	 * dismissDialog.
	 */
	public void hide() {
		dismissDialog();
	}

	/**
	 * Locks this view, so concurrent setBanks calls run one at a time.
	 */
	public synchronized void setBanks(List<BankInfo> banks) {
		adapter.setItems(banks);
	}

	@Override
	public void addTextChangedListener(TextWatcher watcher) {
		this.textWatcher = watcher;
	}

	public void init() {
		setFocusable(false);
		setOnClickListener(new SubBankClickListener(this));
		this.adapter = new BankSelectAdapter(getContext());
	}

	public void setLisenter(SubBankSelectListener listener) {
		this.listener = listener;
	}
}
