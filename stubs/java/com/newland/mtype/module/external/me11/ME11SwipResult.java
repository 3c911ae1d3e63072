// Stand-in for the Newland reader SDK's ME11SwipResult (com.newland.mtype.module.external.me11, not in the tree): what the ME11 reader read: the module that took the card and its tracks.
package com.newland.mtype.module.external.me11;

import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.swiper.SwipResult;

public class ME11SwipResult extends SwipResult {
	private final ModuleType[] readModuleType;

	ME11SwipResult(ModuleType module, byte[] random) {
		super(random, true);
		this.readModuleType = new ModuleType[] {module};
	}

	public ModuleType[] getReadModuleType() {
		return readModuleType;
	}
}
