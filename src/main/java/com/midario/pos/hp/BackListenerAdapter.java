/*
 * Forwards a back action to the VPOS activity held by the message handler, calling its onClick
 * with a null view.
 */
package com.midario.pos.hp;

class BackListenerAdapter implements BackListener {

    final VposMessageHandler owner;

    BackListenerAdapter(VposMessageHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onBack() {
        ((VPOS)(owner.getVpos())).onClick(null);
    }

}
