package com.wm.validator;

/**
 * The outcome of a check: whether the value passed, the value as the validator read it, and the
 * reason it failed (one of AbstractValidator's VALIDATION_ERROR_ codes).
 */
public class ValidationResults {

    private final boolean passed;
    private final Object value;
    private final Integer error;

    public ValidationResults(boolean passed, Object value) {
        this(passed, value, AbstractValidator.VALIDATION_ERROR_NONE);
    }

    public ValidationResults(boolean passed, Object value, Integer error) {
        this.passed = passed;
        this.value = value;
        this.error = error;
    }

    public boolean didPass() {
        return passed;
    }

    @Override
    public String toString() {
        return (passed ? "passed: " : "failed (" + error + "): ") + value;
    }
}
