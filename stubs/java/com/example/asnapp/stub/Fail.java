// Stand-in for the app's backend (tests and the start command): a refusal sent as status + plain text.
package com.example.asnapp.stub;

final class Fail extends RuntimeException {
    final int code;

    Fail(int code, String message) {
        super(message);
        this.code = code;
    }

    /** Throws the refusal unless ok holds. */
    static void unless(boolean ok, int code, String message) {
        if (!ok) throw new Fail(code, message);
    }
}
