package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.util.Values;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of one validation: the errors found, each with the path of the item it concerns.
 * It is completed once the maximum number of errors is reached.
 */
public class NodeWorkspace {

    /** True once no more errors are wanted. */
    public boolean completed;

    private final int maxErrors;
    private final List<Values> errors = new ArrayList<>();

    /** @param maxErrors the number of errors after which validation stops; -1 for no limit */
    public NodeWorkspace(int maxErrors) {
        this.maxErrors = maxErrors;
    }

    public void addError(String path, String message) {
        if (completed)
            return;
        errors.add(new Values(new Object[][] { { "pathName", path }, { "errorCode", "VV-001" }, { "errorMessage", message } }));
        if (maxErrors > 0 && errors.size() >= maxErrors)
            completed = true;
    }

    public boolean isValid() {
        return errors.isEmpty();
    }

    public IData[] getErrors() {
        return errors.toArray(new IData[0]);
    }
}
