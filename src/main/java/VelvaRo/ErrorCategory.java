/*
 * Names the error categories that callers pass to ExceptionFactory.wrap with an exception.
 */
package VelvaRo;

enum ErrorCategory {
    METADATA
}
