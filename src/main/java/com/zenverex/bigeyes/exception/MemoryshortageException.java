/*
 * Checked exception whose message is one fixed text, however it is constructed.
 */
package com.zenverex.bigeyes.exception;

public class MemoryshortageException extends Exception {
    /**
     * No constructor passes a message, so this override is the only source of the text.
     */
    @Override
    public String getMessage() {
        return "内存不足";
    }
}
