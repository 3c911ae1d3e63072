/*
 * Runs delayed bank searches for the ModifyCashCard screen from messages that carry the typed key
 * in msg.obj. Code 1001 searches sub-branches of the selected bank. Code 1002 searches bank areas,
 * narrowed to the selected province when one is set. Other codes are ignored.
 */
package com.midario.pos.hp;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

class ModifyCashCardHandler extends Handler {

    /**
     * Weak reference, so a queued message does not keep a closed screen alive; the search is
     * skipped if the screen has been collected.
     */
    private WeakReference<ModifyCashCard> cardRef;

    ModifyCashCardHandler(ModifyCashCard cashCard) {
        cardRef = new WeakReference<ModifyCashCard>(cashCard);
    }
    
    @Override
    public void handleMessage(Message msg) {
        String searchKey = null;
        ModifyCashCard card = null;
        switch (msg.what) {
            // search sub bank
            case 1001:
                // The key is trimmed, so a key that is only spaces, like "  ", becomes empty and
                // is then skipped.
                searchKey = (String) msg.obj;
                if (null != searchKey) {
                    searchKey = searchKey.trim();
                }
                card = cardRef.get();
                // A null or empty key or a collected screen means no search; selectedBank must
                // already be set, or getBankCode throws.
                if (null != card && !TextUtils.isEmpty(searchKey)) {
                    card.searchSubBank(card.selectedBank.getBankCode(), searchKey);                
                }
                break;
                
            // search bank area
            case 1002:
                searchKey = (String) msg.obj;
                if (null != searchKey) {
                    searchKey= searchKey.trim();
                }
                card = cardRef.get();
                if (null != card && !TextUtils.isEmpty(searchKey)) {
                    // The province id is sent as a string, for example 11 becomes "11"; with no
                    // province, null is passed and the search is not narrowed by province.
                    if (null != card.selectedProvince) {
                        card.searchBankArea(card.selectedBank.getBankCode(), searchKey,
                                String.valueOf(card.selectedProvince.getProvinceId()));
                    }
                    else {
                        card.searchBankArea(card.selectedBank.getBankCode(), searchKey, null);
                    }                            
                }
                break;
            default:
                break;
        }
    }

}
