/*
 * Background task that builds the text of a transfer receipt from the activity's bill and sends
 * it, with the signature bitmap, to the current swiper's printer. A progress dialog is shown
 * before the work and closed after it or on cancel. On success a toast appears and the optional
 * callback runs. On failure a dialog offers retry through RetryPrintListener or cancel through
 * CancelPrintListener.
 */
package com.midario.pos.hp;

import android.widget.Toast;

import com.midario.framework.swiper.SwiperFactory;
import com.midario.framework.swiper.SwiperType;
import com.midario.framework.task.DateUtils;
import com.midario.framework.task.HexUtils;
import com.midario.framework.task.MyAsyncTask;
import com.midario.zztong.hp.log.Logger;

class PrintReceiptTask extends MyAsyncTask<Void, Void, Boolean>
{
	 final TransferSuccessed activity;
	 final Runnable onSuccess;
	

	 PrintReceiptTask(TransferSuccessed activity, Runnable onSuccess)
	{
		super();
		this.activity = activity;
		this.onSuccess = onSuccess;
	}

	@Override
	protected Boolean doInBackground(Void... unused)
	{
		Logger.error("jjyang", "print-----doInBackground");
		// Each line below is a localized label followed by one bill value and a newline, appended
		// in the order it is printed.
		StringBuffer sb = new StringBuffer();
		String str = "\n             "
				+ activity.getResources().getString(
						StringResourceIds.trans_Voucher) + "\n\n";
		sb.append(str);
		str = activity.getString(StringResourceIds.business_information)
				+ activity.bill.getMerchantName() + "\n";
		sb.append(str);
		str = activity.getString(StringResourceIds.business_no)
				+ activity.bill.getUpdateTime() + "\n";
		sb.append(str);
		str = activity.getString(StringResourceIds.transfer_success_card_no)
				+ activity.bill.getBankName() + "\n";
		sb.append(str);
		str = activity.getString(StringResourceIds.txn_type)
				+ activity.getString(StringResourceIds.account_transfer)
				+ "\n";
		sb.append(str);
		str = activity.getString(StringResourceIds.batch_no)
				+ activity.bill.getPayeeName() + "\n";
		sb.append(str);
		str = activity.getString(StringResourceIds.date_time)
				+ DateUtils.convertDateFormat(
						activity.bill.getOrderNo(), "yyyy-MM-dd HH:mm:ss")
				+ "\n";
		sb.append(str);
		str = activity.getString(StringResourceIds.amount_no)
				+ HexUtils.formatAmount(activity.bill.getAmount() / 100.0) + "\n";
		sb.append(str);
		str = activity.getString(StringResourceIds.customer_signature) + ":"
				+ "\n";
		sb.append(str);

		// Which print calls run depends on the swiper type; for any other type nothing is printed,
		// and the task still returns true.
		if (SwiperType.M36_BLUETOOTH == SwiperFactory.getCurrent().getSwiperType()) {
			if (!SwiperFactory.getCurrent().printStringAndBitmap(sb.toString(),
					activity.signatureBitmap)) {
				return false;
			}
		} else if (SwiperType.ME31_BLUETOOTH == SwiperFactory.getCurrent()
				.getSwiperType()) {
			if (!SwiperFactory.getCurrent().printString(sb.toString())) {
				Logger.error("printBill", "打印签购单失败.");
				return false;
			}

			// On ME31 the text and the signature print in two separate calls, with the signature
			// scaled by the activity first; either call failing returns false.
			if (!SwiperFactory
					.getCurrent()
					.printBitmap(
							120,
							activity.scaleBitmap(activity.signatureBitmap))) {
				Logger.error("printBill", "打印签名失败.");
				return false;
			}
		}
		Logger.error("jjyang", "print-----doInBackground");
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		Logger.error("jjyang", "print-----onPostExecute:" + result);
		// The progress dialog opened in onPreExecute is closed before either outcome is shown.
		activity.dismissProgressDialog();

		if (true == result)
		{
			Toast.makeText(activity,
					activity.getString(StringResourceIds.printed_success),
					Toast.LENGTH_SHORT).show();
			if (onSuccess != null) {
				onSuccess.run();
			}
		}
		else
		{
			activity.showDialogWithAllButtons(
					activity,
					activity.getString(StringResourceIds.tip),
					activity.getString(StringResourceIds.printed_failed),
					false,
					activity.getString(StringResourceIds.retry_printed),
					new RetryPrintListener(PrintReceiptTask.this),
					activity.getString(StringResourceIds.cancel_printed),
					new CancelPrintListener(PrintReceiptTask.this),
					null, null);
		}
	}

	@Override
	protected void onCancelled(Boolean result) {
		// Calls the superclass's no-argument onCancelled before closing the progress dialog.
		super.onCancelled();
		activity.dismissProgressDialog();

	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		activity.showMessageDialog(activity,
				activity.getString(StringResourceIds.printting));
		Logger.error("jjyang", "print-----onPreExecute");
	}
}
