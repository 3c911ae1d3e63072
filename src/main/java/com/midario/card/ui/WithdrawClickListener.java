/*
 * Validates a withdrawal amount typed into a MoneyInputDialog and passes it on. The checks run in
 * order: empty text, a lone dot, the min and max limits, then the balance parsed from
 * maxMoneyText. Each failure shows a toast or alert and leaves the dialog open. On success it
 * hides the soft keyboard and stores the amount as a Double in the clicked view's tag. It then
 * calls the dialog's clickListener and dismisses.
 */
package com.midario.card.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.midario.pos.hp.StringResourceIds;

class WithdrawClickListener implements View.OnClickListener {
    final MoneyInputDialog dialog;

    WithdrawClickListener(final MoneyInputDialog moneyInputDialog) {
      this.dialog = moneyInputDialog;
    }

    @Override
	public void onClick( View view) {
    	//元和分的比例
    	 final double rate = 100;
    		//确认输入框的内容
        	String input = dialog.moneyEdit.getText().toString();

        	if (TextUtils.isEmpty(input)) {
        	    Toast.makeText(dialog.context, "输入提现金额", Toast.LENGTH_LONG).show();
        	  
        	} else if (".".equals(input)) {
        	      // Only a bare dot is caught here; other text that Double.parseDouble cannot read
        	      // throws NumberFormatException further down.
        	      Toast.makeText(dialog.context, "输入有效提现金额", Toast.LENGTH_SHORT).show();
        	}else
        	{
        		//可提现余额
        		Double balance = Double.parseDouble(dialog.maxMoneyText)  ;
        		// minAmount and maxAmount are in fen, so the limits are divided by
        		// rate into yuan before comparing: 1250 becomes 12.5, as in the alert.
        		Double amount = Double.parseDouble(input);
        		//判断输入金额是否超出限制
        		if((amount < dialog.minAmount/rate || amount > dialog.maxAmount/rate)){
        		    
        			// Both comparisons are strict, so amounts on a limit pass: with minAmount
        			// 1000, 10.0 is accepted and 9.99 lands here.
        			AlertHelper.showAlert(dialog.context, dialog.context.getString(StringResourceIds.tip),
        					dialog.context.getString(StringResourceIds.tip_withdraw_alert, new Object[] { dialog.minAmount/rate,
        					dialog.maxAmount/rate }));
        			
        		}else if(amount > balance)
        		{
        			  // Reached only after the limits pass; an amount equal to the balance is
        			  // accepted.
        			  Toast.makeText(dialog.context, "申请提现金额不能高于可提现余额", Toast.LENGTH_LONG).show();
        			 
        		}else
        		{
        			//让输入软键盘消失
        			InputMethodManager imm = (InputMethodManager)dialog.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        			imm.hideSoftInputFromWindow(dialog.moneyEdit.getWindowToken(), 0);
        			// Without a clickListener, the keyboard still hides but nothing is reported
        			// and the dialog stays open.
        			if(dialog.clickListener != null)
        			{
        				//把输入的金额通过tag交给确认监听
        				view.setTag(amount);
        				// The listener reads the amount back with view.getTag(); the dialog is
        				// dismissed only after the listener returns.
        				dialog.clickListener.onClick(view);
        			
        				
        				dialog.dismiss();
        				
        			}
        		}
        		
        		
        	}
        	
    }
}
