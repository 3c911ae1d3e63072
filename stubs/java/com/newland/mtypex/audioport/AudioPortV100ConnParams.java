// Stand-in for the Newland reader SDK's AudioPortV100ConnParams (com.newland.mtypex.audioport, not in the tree): a reader on the audio jack.
package com.newland.mtypex.audioport;

import com.newland.mtype.conn.DeviceConnParams;

public class AudioPortV100ConnParams extends DeviceConnParams {
	@Override
	public String toString() {
		return "audio";
	}
}
