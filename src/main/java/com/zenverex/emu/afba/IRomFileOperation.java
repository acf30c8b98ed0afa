package com.zenverex.emu.afba;

/**
 * The choices RomFileOperation offers on a ROM file: open it, or start it from state slot n.
 */
public interface IRomFileOperation {
	boolean RomOpen();

	void RomLoadState(int slot);
}
