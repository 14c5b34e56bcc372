/*
 * Declares a single validation entry point that may fail with CoreException.
 */
package com.zallador.is.core.validation;

import org.eclipse.core.runtime.CoreException;

public interface IValidationSource {

    public void validate() throws CoreException;

}
