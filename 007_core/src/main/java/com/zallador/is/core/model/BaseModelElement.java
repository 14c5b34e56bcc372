package com.zallador.is.core.model;

/**
 * Common base of the plug-in's model elements; BaseTreeNode builds on it.
 */
public abstract class BaseModelElement {
}
