package com.zenverex.emu.common;

/**
 * Marks the on-screen button groups of the emulator touch pad (stick, button list, menu buttons).
 */
public interface IButtons {
}
