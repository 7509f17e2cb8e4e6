/*
 * Process-wide store for string parameters. getInstance returns one shared object, and every read
 * and write goes through a static map, so values last for the life of the process. Adding a name
 * again overwrites its value, and an unknown name returns null.
 */
package ie.velvinor.lx.config;

import java.util.HashMap;

public class GlobalParams {

    private static GlobalParams globalParams;
    private static HashMap<String, String> paramMap;

    static {
        paramMap = new HashMap<String, String>();
    }

    private GlobalParams() {

    }

    public static GlobalParams getInstance() {
        if (globalParams == null) {
            globalParams = new GlobalParams();
        }
        return globalParams;
    }

    public String getParameter(final String paramName) {
        return paramMap.get(paramName);
    }

    public void addParameter(final String paramName, final String paramValue) {
        paramMap.put(paramName, paramValue);
    }

}
