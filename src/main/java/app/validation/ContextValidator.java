/*
 * Single-method contract reporting whether the current context counts as valid.
 */
package app.validation;

public interface ContextValidator {
    boolean isValidContext();
}
