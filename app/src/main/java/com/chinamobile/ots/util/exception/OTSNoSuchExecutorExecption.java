/*
 * Checked exception that carries an optional message and no other state, for callers to declare
 * and catch.
 */
package com.chinamobile.ots.util.exception;

public class OTSNoSuchExecutorExecption extends Exception {

    private static final long serialVersionUID = -2259702025746909487L;

    public OTSNoSuchExecutorExecption() {
        super();
    }

    public OTSNoSuchExecutorExecption(String message) {
        super(message);
    }
}
