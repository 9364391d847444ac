/* Stand-in for the platform class kd.bos.exception.KDBizException: an unchecked business error. */
package kd.bos.exception;

public class KDBizException extends RuntimeException {
    public KDBizException(String message) {
        super(message);
    }
}
