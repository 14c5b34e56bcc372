package com.zallador.is.core.model;

public interface IInnerModel {
    /**
     * Interface fields are implicitly static and final; BaseTreeNode declares an instance field of
     * the same name that hides this constant.
     */
    public boolean useInnerModel = true;
    /**
     * In general returns itself, but
     * The inner model can be different object representation.
     * Useful for Legacy or Viewer dependent clients.
     * @return Object represented by the inner model.
     */
    public Object getInnerModel();
}
