package com.wm.data;

import com.wm.data.resources.BasicDataBundle;

import java.util.ResourceBundle;

/**
 * The base of the IData implementations that are built from elements; it holds their messages.
 */
public abstract class BasicData implements IData {

    static final ResourceBundle bundle = ResourceBundle.getBundle(BasicDataBundle.class.getName());
}
