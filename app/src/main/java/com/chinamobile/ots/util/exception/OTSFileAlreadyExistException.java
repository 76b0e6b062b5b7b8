package com.chinamobile.ots.util.exception;

/**
 * Checked exception with an optional message. Callers must catch or declare it.
 */
public class OTSFileAlreadyExistException extends Exception {
    private static final long serialVersionUID = 1L;

    public OTSFileAlreadyExistException() {
        super();
    }

    /**
     * @param msg
     *            the detailed message of current exception.
     */
    public OTSFileAlreadyExistException(String msg) {
        super(msg);
    }

}
