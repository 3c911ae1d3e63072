/*
 * Runs one countdown tick for the verification button: it posts owner.ticker again in 1000 ms,
 * advances elapsed, and resets when the text is blank or elapsed reaches countdown.
 */
package com.midario.card.ui;

class CountdownTask implements Runnable {
    final VerificationCodeButton owner;

    CountdownTask(VerificationCodeButton owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.handler.postDelayed(owner.ticker, 1000);
        owner.elapsed++;
        if (owner.originalText != null && owner.originalText.trim().length() > 0) {
            // On tick five, this shows the original text followed by (55).
            owner.setText(owner.originalText + "(" + (60 - owner.elapsed) + ")");
        } else {
            owner.reset();
        }
        if (owner.elapsed >= owner.countdown) {
            owner.reset();
        }
    }
}
