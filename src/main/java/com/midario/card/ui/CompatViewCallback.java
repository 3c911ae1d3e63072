/*
 * Interface that only extends bn and declares no members of its own.
 */
package com.midario.card.ui;

import android.support.v4.view.bn;

public abstract interface CompatViewCallback
  extends bn
{}
