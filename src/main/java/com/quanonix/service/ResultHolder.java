/*
 * Mutable box that lets invokeHiddenApi hand a reflected call's return value back to its caller.
 */
package com.quanonix.service;

public class ResultHolder {
    Object value;
    public ResultHolder() {
    }

    public ResultHolder(Object initVal) {
        value = initVal;
    }

}
