package com.quanonix.service;

import java.lang.reflect.Method;

import com.quanonix.log.Logger;

/**
 * Finds a method on the target's class by name and invokes it through reflection.
 */
public class HiddenApiRunner {
    String tag = "[BTHideAPIRunner]";
    Object target = null;

    public HiddenApiRunner(Object obj) {
        target = obj;
    }

    /**
     * getDeclaredMethods sees only methods declared by the target's exact class, not inherited
     * ones. The first case-insensitive name match taking as many parameters is invoked with params
     * as given. Returns true only if that call finished without an exception; otherwise
     * executeResult keeps its earlier value.
     */
    public boolean invokeHiddenApi(String methodName, ResultHolder executeResult, Object... params) {
        boolean canExecute = false;
        Logger.debug(tag, methodName);
        Method[] methods = null;
        try {
            methods = target.getClass().getDeclaredMethods();

            for (int i = 0; i < methods.length; i++) {
                if (methods[i].getName().compareToIgnoreCase(methodName)==0
                        && methods[i].getParameterTypes().length == params.length) {
                    Logger.debug(tag, "found api: " + methodName);
                    try {
                        executeResult.value = methods[i].invoke(target, params);
                        canExecute = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Stops at the first match even if its call threw, so other overloads with the
                    // same name and parameter count are never tried.
                    break;
                }
            }

        } catch (SecurityException e) {
            Logger.warn(tag, "getDeclaredMethods failed");
        }
        return canExecute;
    }
}
