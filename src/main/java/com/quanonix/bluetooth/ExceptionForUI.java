/*
 * Throwable carrying an integer code; toString starts with "ExceptionForUI", and QueryInfo checks
 * for that text before rethrowing.
 */
package com.quanonix.bluetooth;

public class ExceptionForUI extends Throwable {

    private static final long serialVersionUID = 1L;

    public static int OBEX_ERR_1 = 2;


    public Integer err_code = new Integer(0);

    public ExceptionForUI() {
        super();
    }

    public ExceptionForUI(Integer _err_code) {
        err_code = _err_code;
    }

    @Override
    public String toString() {
        return "ExceptionForUI" + err_code.toString();
    }
}
