/*
 * An IOException subtype, built with or without a detail message, so callers can catch it apart
 * from other I/O failures.
 */
package com.brarivia.hd.server;

import java.io.IOException;

public class BadEncryptionKeyException extends IOException {

    public BadEncryptionKeyException(String s) {
        super(s);
    }

    public BadEncryptionKeyException() {
    }
}
