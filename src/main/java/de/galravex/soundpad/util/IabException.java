package de.galravex.soundpad.util;

/**
 * Exception thrown when something went wrong with in-app billing.
 *
 * An IabException has an associated IabResult (an error).
 *
 * To get the IAB result that caused this exception to be thrown, call
 * {@link #getResult()}.
 */
public class IabException extends Exception {
    IabResult mResult;


    /**
     * Wraps the code and message in an IabResult, so getResult has a value for this constructor
     * too.
     */
    public IabException(int code, String message) {
        this(new IabResult(code, message));
    }


    public IabException(IabResult r) {
        this(r, null);
    }

    public IabException(IabResult r, Exception cause) {
        // The exception message is taken from the result, so both report the same text; cause may
        // be null.
        super(r.getMessage(), cause);
        mResult = r;
    }

    public IabException(int code, String message, Exception cause) {
        this(new IabResult(code, message), cause);
    }


    public IabResult getResult() { return mResult; }
}
