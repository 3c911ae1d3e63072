/*
 * Shows the details of a failed account transfer, taken from the TransactionInfo passed as the
 * "bill" extra. onCreate binds the views, fills them from the bill and the stored merchant number,
 * and for bills of order type 2 swaps the failure image and details row for a single details text.
 */
package com.midario.pos.hp;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.midario.framework.task.DateUtils;
import com.midario.framework.task.HexUtils;
import com.midario.zztong.hp.util.UploadStateManager;
import com.midario.zztong.hp.model.MenuItem;
import com.midario.zztong.hp.model.TransactionInfo;

public class TransferFailure extends ZZTong implements View.OnClickListener {

	private TextView transFailureView;
	private TextView transTotalView;
	private TextView consumerCardView;
	private TextView transTimeView;
	private TextView transSnView;
	private TextView transTypeView;
	private TextView businessInfoView;

	@Override
	public MenuItem getTitleBarConfig() {
		String title = getString(StringResourceIds.trans_details);
		return new MenuItem(title, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(LayoutIds.trans_failure_bill);
		super.onCreate(savedInstanceState);
		businessInfoView=(TextView)findViewById(ViewIds2.businessInfotv);
		transTypeView =(TextView)findViewById(ViewIds2.transType);
		transSnView=(TextView)findViewById(ViewIds2.transSn);
		transTimeView=(TextView)findViewById(ViewIds2.transTime);//交易时间
		consumerCardView=(TextView)findViewById(ViewIds2.consumerCard); //消费卡号
		transTotalView=(TextView)findViewById(ViewIds2.transtotal);
		transFailureView=(TextView)findViewById(ViewIds2.transfailuretv);

		titleBar.setTitleTextSize(20);
		// Precondition: the launching Intent carries a TransactionInfo under "bill". Its getters
		// are used below with no null check.
		TransactionInfo bill = (TransactionInfo) getIntent().getSerializableExtra("bill");
		businessInfoView.setText(UploadStateManager.getMerchantNo());
		transTypeView.setText(StringResourceIds.account_transfer);

		// The serial-number view is filled from the bill's payee name.
		transSnView.setText(bill.getPayeeName());

		// The order number is parsed as a yyyyMMddHHmmss timestamp and shown reformatted as
		// yyyy-MM-dd HH:mm:ss.
		transTimeView.setText(DateUtils.format(DateUtils.parseDate(bill.getOrderNo(), "yyyyMMddHHmmss"),
				"yyyy-MM-dd HH:mm:ss"));

		// The description is appended only when it is non-empty. A bank name "X" with description
		// "Y" shows "X /Y", and with no description it shows just "X".
		String source="";
		if(!TextUtils.isEmpty(bill.getDescription())){
			source=" /"+bill.getDescription();
		}

		consumerCardView.setText(bill.getBankName() + source);
		// The stored amount is divided by 100 before formatting, so 12345 becomes 123.45.
		transTotalView.setText(HexUtils
				.formatAmount(bill.getAmount() / 100D));
		transFailureView.setText(bill.getMerchantName());

		// For order type 2, the failure picture and details row are hidden and the merchant name
		// goes into the standalone details text instead.
		if(2==bill.getOrderType()){
			ImageView failurePicture=(ImageView)findViewById(ViewIds2.failure_iv);//转账失败图片
			failurePicture.setVisibility(View.GONE);
			TableRow details_table=(TableRow)findViewById(ViewIds2.details_table);
			details_table.setVisibility(View.GONE);
			TextView details=(TextView)findViewById(ViewIds2.details);
			details.setVisibility(View.VISIBLE);
			details.setText(bill.getMerchantName());
		}


		
	}

}
