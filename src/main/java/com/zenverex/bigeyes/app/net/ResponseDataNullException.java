/*
 * Checked exception that always carries the fixed message "Response Data is NULL".
 */
package com.zenverex.bigeyes.app.net;

public class ResponseDataNullException extends Exception {

    public ResponseDataNullException() {
        super("Response Data is NULL");
    }
}
