/*
 * Builds the parameter table for a transfer from the form on SuperTransferAccounts and opens VPOS
 * with it. The table holds an action byte taken from the connection state, the amount in
 * hundredths as a rounded long, and a triple made from the card number and receiver name.
 */
package com.midario.pos.hp;

import com.midario.framework.task.HexUtils;
import com.midario.zztong.hp.log.Logger;
import com.midario.zztong.hp.model.StringTriple;

import java.util.Hashtable;

class SuperTransferSubmitTask implements Runnable {

    final SuperTransferAccounts activity;

    SuperTransferSubmitTask(SuperTransferAccounts activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {

        final Hashtable<String, Object> param = new Hashtable<String, Object>();

        // Throws NumberFormatException for empty or non-numeric input, so the field must be
        // validated before this task runs.
        final double amount = Double.parseDouble(activity.amountInput.getText()
                .toString());

        Logger.error("gotoSuperTrans", "action----:"
                + activity.connectState);

        if (activity.connectState == 16) {
            // Connection state 16 gives action 16, and any other state gives 15, the same rule as
            // StartFastTransferTask.
            param.put("action", (byte) 16);
        } else {
            param.put("action", (byte) 15);
        }
        // Rounds instead of truncating: 12.34*100 is 1233.9999999999998, which rounds to 1234 and
        // not 1233.
        param.put("Transfer_Amount_Key", Math
                .round(amount * 100));

        final StringTriple accounts = new StringTriple();
        // Third holds the card number with the display spaces stripped, for example "6222 0201"
        // becomes "62220201".
        accounts.setThird(activity.cardNoInput.getText().toString()
                .replace(" ", ""));
        accounts.setSecond(activity.receiverNameInput.getText().toString());
        // First is hex-encoded from the raw text, spaces included, unlike third.
        accounts.setFirst(HexUtils.encodeHex(activity.cardNoInput.getText()
                .toString()));
        param.put("Transfer_To_Accounts_Key", accounts);
        activity.startActivityWithParams(activity, VPOS.class, param);
    }
}
