/*
 * Runs a validation over one workspace file and turns its messages into problem markers on that
 * file. run() fixes the order: it deletes the file's existing problem markers, lets the subclass's
 * validate() compute and store messages through setValidationMessages, then creates one marker per
 * stored message. Optional properties given to setMarkerProperties are copied into every marker
 * before severity, location, line number and message text are set on it.
 */
package com.zallador.is.core.validation;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public abstract class ValidationMarker {

    protected IFile _file;

    protected Map<String, Object> _properties;

    protected ValidationMessage[] _messages;

    public ValidationMarker(IFile file) {
        _file = file;
    }

    protected void setMarkerProperties(Map<String, Object> properties) {
        _properties = properties;
    }

    private void cleanUp() throws CoreException {

        // The true flag also removes markers of problem subtypes, and DEPTH_INFINITE reaches any
        // resources below the file, so markers from earlier runs do not pile up.
        _file.deleteMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE);
    }

    protected abstract void validate() throws CoreException;

    protected void createMarkers() throws CoreException {
        // With no messages ever set, no markers are created; an empty array likewise creates none.
        if (null == _messages)
            return;
        for (int i = 0; i < _messages.length; i++) {
            ValidationMessage message = _messages[i];
            Map<String, Object> map = null;
            // A fresh copy per marker keeps the LOCATION put below from writing into the shared
            // properties map.
            if (null != _properties)
                map = new HashMap<String, Object>(_properties);
            else
                map = new HashMap<String, Object>();
            int lineNumber = message.getLineNo();
            map.put(IMarker.LOCATION, _file.getFullPath().toString());
            IMarker cMarker = _file.createMarker(IMarker.PROBLEM);
            cMarker.setAttributes(map);
            cMarker.setAttribute(IMarker.SEVERITY, message.getSeverity());
            cMarker.setAttribute(IMarker.LOCATION, _file.getFullPath()
                    .toString());
            cMarker.setAttribute(IMarker.LINE_NUMBER, lineNumber);
            cMarker.setAttribute(IMarker.MESSAGE, message.getMessage());
        }
    }

    public void setValidationMessages(ValidationMessage[] messages) {
        _messages = messages;
    }

    public final void run() throws CoreException {
        // Cleanup comes first, so if validate() throws, the old markers are already gone and no
        // new ones are made.
        cleanUp();
        validate();
        createMarkers();
    }
}
