/*
 * Marker interface adding nothing to EmvControllerListener; EmvTransListenerAk implements it.
 */
package com.midario.framework.swiper;

import com.newland.mtype.module.common.emv.EmvControllerListener;

interface EmvEventListenerAk extends EmvControllerListener {
}
