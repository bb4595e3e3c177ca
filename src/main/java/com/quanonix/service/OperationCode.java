/*
 * Single-character result codes: success, failure and one further named code.
 */
package com.quanonix.service;

public class OperationCode {
    public static final char RESULT_SUCCESS = '1';
    public static final char RESULT_FAIL = '0';
    public static final char RESULT_PBAP_C1 = '2';
}
