// Stand-in for the host platform's KDBizException (kd.bos): unchecked business error with a message and optional code.
package kd.bos.exception;

public class KDBizException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final String errorCode;

    public KDBizException(String message) {
        this(message, (String) null);
    }

    public KDBizException(String message, String errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public KDBizException(String message, Throwable cause) {
        super(message, cause);
        this.errorCode = null;
    }
}
