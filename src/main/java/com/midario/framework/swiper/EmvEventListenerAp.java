/*
 * Marker interface adding nothing to EmvControllerListener; EmvTransListenerAp implements it.
 */
package com.midario.framework.swiper;

import com.newland.mtype.module.common.emv.EmvControllerListener;

interface EmvEventListenerAp extends EmvControllerListener {
}
