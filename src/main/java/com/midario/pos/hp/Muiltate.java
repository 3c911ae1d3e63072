/*
 * Lets the user pick a charge rate for a payment before card swiping. onCreate reads the rates,
 * amount and isOpen extras, fills the list through RateAdapter and preselects the default rate.
 * The confirm button, and every resetSwipeTimer call, start a normal swipe. The flow continues in
 * dismissDialog, reached directly or from onActivityResult for request 2048. It packs the amount,
 * rate choice and optional file URL into parameters, opens VPOS and closes this screen.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.midario.framework.swiper.TransType;
import com.midario.zztong.hp.model.AddressHelper;
import com.midario.zztong.hp.model.ChargeRate;
import com.midario.zztong.hp.model.MenuItem;
import com.midario.zztong.hp.model.RateResult;
import com.midario.zztong.hp.log.Logger;

import java.util.ArrayList;
import java.util.Hashtable;

public class Muiltate extends ZZTong implements View.OnClickListener{
	private Muiltate activity;


	@Override
	protected boolean hasTitleBar() {
		return true;
	}
	
	@Override
	public MenuItem getTitleBarConfig() {
		return new MenuItem(
				this.getString(StringResourceIds.choose_paymentMethods), true);
	}
	
	// 提示弹框处理
	@Override
	public void dismissDialog(DialogInterface dialog, String fileUrl) {
		super.dismissDialog(dialog, fileUrl);
		// When an address is known and checkAddressLimit fails, the method stops after logging, so
		// VPOS is not opened and this screen stays.
		if (AddressHelper.addressReady && !this.checkAddressLimit()) {
			Logger.info("FDL", "不在交易范围之内");
			return;
		}
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("action", (byte) 8);
		// The amount goes in cents: 12.34 becomes 1234 as a long, and the rounding absorbs float
		// error in the product.
		params.put("Transfer_Amount_Key",
				Math.round(amount.doubleValue() * 100));
		params.put("selectedRate", this.selectedRate);
		params.put("isPublicCharge", this.publicCharge);
		// isRateNull is true when the RateResult holds no rates.
		params.put("isRateNull", this.rates.isEmpty());
		params.put("isOpen", isOpen);

		// A null or empty fileUrl is left out of the parameters.
		if (!TextUtils.isEmpty(fileUrl)) {
			params.put("fileUrl", fileUrl);
		}
		this.startActivityWithParams(this, VPOS.class, params);
		this.finishActivity();
	}

	@Override
	public void resetSwipeTimer() {
		super.resetSwipeTimer();
		// Restarts the normal swipe each time the base timer is reset.
		this.startNormalSwipe();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 2048 is handled. Both result branches continue to dismissDialog with a
		// null dialog; they differ only in whether a FileUrl extra is passed on.
		if (requestCode == 2048) {
			if (resultCode == RESULT_OK) {
				String fileUrl = null;
				if (data != null && data.getStringExtra("FileUrl") != null) {
					fileUrl = data.getStringExtra("FileUrl");
					Logger.error("FDL", "FileUrl" + data.getStringExtra("FileUrl"));
				}

				Logger.error("FDL", "onActivityResult--保存成功 ");
				this.dismissDialog((DialogInterface) null, fileUrl);
			} else {
				Logger.error("FDL", "onActivityResult--保存失败");
				this.dismissDialog((DialogInterface) null, null);
			}

		}

	}

	/**
	 * Package-private. This class only reads publicCharge and selectedRate, which stay 0 unless
	 * they are set from outside it.
	 */
	int publicCharge;
	double selectedRate;// 用户选择费率
	private RateResult rates = null;
	ArrayList<ChargeRate> rateItems = new ArrayList<ChargeRate>();
	ChargeRate currentRate = null;
	RateAdapter rateAdapter;
	/**
	 * -1 means no rate selected; onCreate sets it to the default rate's index.
	 */
	int selectedIndex = -1 ;
	private int isOpen = 0;


    @Override
    public void onClick(View view){//按钮点击事件
        switch (view.getId()) {
            case ViewIds2.btn_confirmRate:
                startNormalSwipe();
                break;
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(LayoutIds.hp_mulitrate);
		super.onCreate(savedInstanceState);
		activity = this;
		confirmRateButton = (Button) this.findViewById(ViewIds2.btn_confirmRate);
		confirmRateButton.setOnClickListener(this);

		// The rates extra must be present, since getRates is called on it right away; a missing
		// amount extra gives 0.
		rates = (RateResult) getIntent().getSerializableExtra("rates");
		amount = getIntent().getDoubleExtra("amount",0);
		Logger.info("Muiltate", "amount:"+ amount);
		rateItems = rates.getRates();
		currentRate = new ChargeRate();
        isOpen = getIntent().getIntExtra("isOpen",0);
		rateListView = (ListView) this.findViewById(ViewIds2.lvMulitRate);
		rateAdapter = new RateAdapter(this, this, LayoutIds.mulitrate_item);
		rateListView.setAdapter(rateAdapter);
		// 费率选择列表点击监听
		rateListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		rateListView.setOnItemClickListener(new RateItemClickListener(this));

		// Every default item updates the selection, so with several defaults the last one wins.
		for(int i = 0;i<rateItems.size();i++){
			if(rateItems.get(i).isDefault()){
				rateListView.setSelection(i);
				selectedIndex=i;
				rateAdapter.notifyDataSetChanged();
			}
		}
	}

	private ListView rateListView;
	private Button confirmRateButton;
	private Double amount;

	private void startNormalSwipe() {
		setAndStartSwipe(TransType.NORMAL_TRANS, false, new RetryRunnable(this));
    }

}
