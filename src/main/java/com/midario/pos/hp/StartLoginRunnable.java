/*
 * Opens the login screen from Welcome, then finishes Welcome so that it leaves the back stack.
 */
package com.midario.pos.hp;

import android.content.Intent;

class StartLoginRunnable implements Runnable {

    final Welcome welcome;

    StartLoginRunnable(Welcome welcome) {
        this.welcome = welcome;
    }

    @Override
    public void run() {
        welcome.startActivity(new Intent (welcome, LoginActivity.class));
        welcome.finish();
    }

}
