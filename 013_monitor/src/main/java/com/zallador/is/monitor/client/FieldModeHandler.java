/*
 * Answers field commands from the core configuration's field metadata. When a qualifier is set,
 * onExecute sends LIST to a listing of every core field name with its indexed flag and data type.
 * It sends SHOW to a dump of one field's readable bean properties, found through JavaBeans
 * introspection. Field objects come from env.getField, so the output reflects whatever the command
 * environment holds.
 */
package com.zallador.is.monitor.client;

import com.zallador.is.monitor.conf.ConfigManager;
import com.zallador.is.monitor.conf.Field;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;

public class FieldModeHandler extends ModeHandler {

    public FieldModeHandler(CommandEnv env) {
        super(env);
    }

    @Override
    protected void onExecute(String commandLine) throws Exception {
        // With no qualifier selected nothing is printed. Qualifiers other than LIST and SHOW
        // throw, and ModeHandler.execute catches the exception and prints it.
        if (env.getCurrentQualifier() != null) {
            switch (env.getCurrentQualifier()) {
            case LIST:
                listFields(commandLine);
                break;
            case SHOW:
                showField(commandLine);
                break;
            default:
                throw new IllegalStateException(String.format("%s function does not support %s qualifier.", env.getCurrentFunction(), env.getCurrentQualifier()));
            }
        }
    }

    private void showField(String commandLine) throws Exception {
        if (commandLine != null) {
            // The name is trimmed for lookup, but the error message echoes the line as typed.
            String fieldName = commandLine.trim();
            Field field = env.getField(fieldName);
            if (field == null) {
                env.outLine(String.format("'%s' is an unknown field name.", commandLine));
            } else {
                // Property names are padded with a slice of the 21-dot string so the values line
                // up; e.g. "dataType" (8 chars) gets 13 dots.
                int len = ".....................".length();

                // Show the name and value of each bean property
                BeanInfo bi = Introspector.getBeanInfo(Field.class);
                // A failing property is skipped so the rest still print. Only the last failure is
                // kept and reported once after the loop.
                Throwable lastExc = null;
                if (bi != null) {
                    PropertyDescriptor[] propsDesc = bi.getPropertyDescriptors();
                    if (propsDesc != null) {
                        for (int idx=0;idx<propsDesc.length;idx++) {
                            try {
                                String propName = propsDesc[idx].getName();
                                // Introspection on Field also yields the inherited "class"
                                // property, so getClass is read as well. Properties whose value is
                                // null are not printed.
                                Object value = propsDesc[idx].getReadMethod().invoke(field);
                                if (value != null) {
                                    // A name longer than 21 characters makes substring throw, and
                                    // the catch below records that.
                                    env.outLine(String.format("%s %s %s", propName, ".....................".substring(0, len - propName.length()), value));
                                }
                            } catch (Throwable t) {
                                lastExc = t;
                            }
                        }
                    }
                }
                if (lastExc != null) {
                    env.err(String.format("Exception encountered while reading bean properties. %s", lastExc.getMessage()), lastExc);
                }
                env.outLine("");
            }

        }
    }

    private void listFields(String commandLine) throws Exception {
        int len = ".....................".length();
        for (String fieldName : ConfigManager.getDefault().getCoreConfig().getCoreFieldNames()) {
            Field field = env.getField(fieldName);
            // This expects getField to return a Field for each configured core name. The data type
            // is shown in lower case.
            env.outLine(String.format("%s %s indexed: %s, \ttype: %s", fieldName, ".....................".substring(0, len - fieldName.length()), field.isIndexed(), field.getDataType().toString().toLowerCase()));
        }

    }


}
