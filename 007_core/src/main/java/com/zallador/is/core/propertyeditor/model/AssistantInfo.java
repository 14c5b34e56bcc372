/*
 * Holds the statement, component and label names for an assistant, plus an optional list of wizard
 * pages. The page list stays null unless it is passed to the four-argument constructor or set
 * later. addWizardPage creates an ArrayList on first use, so callers can add pages without
 * supplying a list first.
 */
package com.zallador.is.core.propertyeditor.model;

import com.zallador.is.core.l10n.Messages;

import java.util.ArrayList;
import java.util.List;

public class AssistantInfo {

    private String _statementName;
    private String _componentName;
    private String _labelName;
    private List _wizardPages;

    /**
     * Read from the Messages class once, when this class is initialized.
     */
    public static final String DEFAULT_LABEL_NAME = Messages.AssistantInfo_Default_Label_Name;

    public AssistantInfo() {}

    public AssistantInfo(String statementName, String componentName, String labelName) {
        this(statementName, componentName, labelName, null);
    }

    public AssistantInfo(String statementName, String componentName, String labelName,
            List wizardPages) {
        _statementName = statementName;
        _componentName = componentName;
        _labelName = labelName;
        _wizardPages = wizardPages;
    }

    public String getStatementName() {
        return _statementName;
    }

    public void setStatementName(String statementName) {
        _statementName = statementName;
    }

    public String getComponentName() {
        return _componentName;
    }

    public void setComponentName(String componentName) {
        _componentName = componentName;
    }

    public String getLabelName() {
        return _labelName;
    }

    public void setLabelName(String labelName) {
        _labelName = labelName;
    }

    public List getWizardPages() {
        return _wizardPages;
    }

    /**
     * The list is kept by reference, so later addWizardPage calls add to the caller's own list.
     */
    public void setWizardPages(List wizardPages) {
        _wizardPages = wizardPages;
    }

    /**
     * If no list exists yet, a new one is made first, so the first call never fails on null.
     */
    public void addWizardPage(Object wizardPage) {
        if (_wizardPages == null) {
            _wizardPages = new ArrayList();
        }
        _wizardPages.add(wizardPage);
    }
}
