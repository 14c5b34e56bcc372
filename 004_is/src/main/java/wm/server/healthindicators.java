/*
 * Exposes the health indicators held by SagHealthIndicatorManager to pipeline callers: it lists
 * them, fetches one by name, enables or disables one, and sets one of its properties. Every lookup
 * by name goes through indicator, which turns a missing indicator or a manager exception into a
 * ServiceException. Every change is followed by save, so the manager writes its indicators back
 * before the service reports Success. The class keeps no state of its own, and each call asks
 * SagHealthIndicatorManager.current() afresh.
 */
package wm.server;

import com.zallador.is.health.SagHealthIndicator;
import com.zallador.is.health.SagHealthIndicatorException;
import com.zallador.is.health.SagHealthIndicatorManager;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's built-in services of the folder wm.server.healthindicators: the health indicators
 * of SagHealthIndicatorManager, their enabling and their properties, saved in its file.
 */
public final class healthindicators {

    private healthindicators() {
    }

    /**
     * Answers indicators as an array of each indicator's IData view, in the order the manager
     * returns them; a manager failure is rethrown as a ServiceException and nothing is put.
     */
    public static void getAllHealthIndicators(IData pipeline) throws ServiceException {
        List<IData> out = new ArrayList<>();
        try {
            for (SagHealthIndicator i : SagHealthIndicatorManager.current().getAllIndicators()) {
                out.add(i.getAsIData());
            }
        } catch (SagHealthIndicatorException e) {
            throw new ServiceException(e);
        }
        new IDataMap(pipeline).put("indicators", out.toArray(new IData[0]));
    }

    /** The indicator named by name (indicator); fails when there is none. */
    public static void getHealthIndicator(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        p.put("indicator", indicator(p.getAsString("name")).getAsIData());
    }

    /** Enables or disables (action) the indicator named by name; answers status and message. */
    public static void changeHealthIndicator(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        SagHealthIndicator i = indicator(p.getAsString("name"));
        // Only the action "enable", in any case, enables the indicator; any other value, including
        // a missing action, disables it.
        if ("enable".equalsIgnoreCase(p.getAsString("action"))) {
            i.enable();
        } else {
            i.disable();
        }
        save();
        p.put("status", "Success");
        // The message reads isEnabled back instead of echoing action, so it reports the state the
        // indicator ended in.
        p.put("message", "Health indicator " + i.getName() + (i.isEnabled() ? " enabled" : " disabled"));
    }

    /** Sets the property propertyName of the indicator named by name to value; answers status and message. */
    public static void updateHealthIndicatorProperties(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        SagHealthIndicator i = indicator(p.getAsString("name"));
        String prop = p.getAsString("propertyName");
        // A value is accepted only if the indicator already has the property and validateProperty
        // approves the raw value; otherwise the service answers status Error, and nothing is set
        // or saved.
        if (!i.getProperties().containsKey(prop) || !i.validateProperty(prop, p.getAsString("value"))) {
            p.put("status", "Error");
            p.put("message", "Invalid value " + p.getAsString("value") + " for property " + prop);
            return;
        }
        // The stored value is trimmed, while validation saw the untrimmed value.
        i.setProperty(prop, p.getAsString("value").trim());
        save();
        p.put("status", "Success");
        p.put("message", "Health indicator " + i.getName() + " updated");
    }

    /**
     * Callers never get null: a null lookup result and a manager exception both end as a
     * ServiceException naming or wrapping the cause.
     */
    private static SagHealthIndicator indicator(String name) throws ServiceException {
        try {
            SagHealthIndicator i = SagHealthIndicatorManager.current().getHealthIndicator(name);
            if (i == null) {
                throw new ServiceException("No health indicator " + name);
            }
            return i;
        } catch (SagHealthIndicatorException e) {
            throw new ServiceException(e);
        }
    }

    private static void save() throws ServiceException {
        try {
            SagHealthIndicatorManager.current().saveHealthIndicators();
        } catch (SagHealthIndicatorException e) {
            throw new ServiceException(e);
        }
    }
}
