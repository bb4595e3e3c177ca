/*
 * Shared constants: list and key separators, string defaults ("1", "false", "60000", "OK"),
 * process exit codes, error codes, content indices, a read/write direction flag, asset XML file
 * names, and the element and attribute names of those XML files. Nothing here computes anything;
 * every member is a literal.
 */
package com.quanonix.config;

public class Constants {

    public static final String SEPARATE_COMMA = ",";
    public static final String SEPARATE = ":";
    public static final String ENABLE = "1";
    public static final String DEFAULT_COUNT = "1";
    public static final String DEFAULT_RESULT = "false";
    public static final String DEFAULT_TIMEOUT = "60000";
    public static final String ERROR_SUCCESSED = "OK";

    /**
     * Exit codes follow the usual process convention of zero for success and one for failure. They
     * are separate from the ERROR_* codes below, which start at 1.
     */
    public static final int EXIT_SUCCESS = 0;
    public static final int EXIT_FAILURE = 1;

    public static final int ERROR_COMMUNICATION = 1;
    public static final int ERROR_PARSE = 2;

    public static final int ERROR_PIM = 3;

    /**
     * PHONEBOOK, CALENDAR, SMS and SUPPORT_MOD are consecutive from 0, so they can index a
     * four-slot array.
     */
    public static final int PHONEBOOK = 0;
    public static final int CALENDAR = 1;
    public static final int SMS = 2;
    public static final int SUPPORT_MOD = 3;

    /**
     * Data transfer direction
     */
    public static int READING_DATA = 0;
    /**
     * READING_DATA and WRITING_DATA are not final, so they are not compile-time constants and
     * cannot be switch case labels.
     */
    public static int WRITING_DATA = 1;

    /**
     * Configuration file name
     */
    public static final String ASSETS_ATCOMMAND = "ATCommand.xml";
    /**
     * Names of asset files. XMLConfiguration opens its xml argument through the asset manager, so
     * these fit that argument.
     */
    public static final String ASSETS_PHONESETTING = "PhoneSetting.xml";
    public static final String ASSETS_RETURNSTRING = "ReturnString.xml";

    /**
     * Content type
     */
    public static final String CONTENT_PB = "pb";
    /**
     * Short content type tags. XMLConfiguration places its contentType argument as a literal step
     * in a settings path, so a tag selects an element of that name.
     */
    public static final String CONTENT_SMS = "sms";
    public static final String CONTENT_CAL = "cal";

    /**
     * XML Keyword
     */
    public static class XMLKeyword {
        public static final String NODE_WAITPARSER = "waitparser";
        public static final String NODE_CMD = "cmd";

        /**
         * KEYWORD_OPERATION and NODE_OPERATION below hold the same text, "operation".
         */
        public static final String KEYWORD_OPERATION = "operation";
        public static final String KEYWORD_PARSER = "parser";
        public static final String KEYWORD_POLICY = "policy";
        public static final String KEYWORD_POLICY_ID = "id";
        public static final String KEYWORD_CALLBACK = "callback";

        public static final String KEYWORD_AT = "at";
        public static final String KEYWORD_LOCATION = "location";
        public static final String KEYWORD_PORTOPEN = "portopen";
        public static final String KEYWORD_PORTCLOSE = "portclose";
        public static final String KEYWORD_SLEEP = "sleep";
        public static final String KEYWORD_READ = "read";

        public static final String NODE_OPERATION = "operation";

        /**
         * Inner class that is not static. It may still declare static fields because each one is a
         * compile-time String constant.
         */
        public class ATKeyword {
            public static final String AT_REG_MATCH = "reg_match";
            public static final String AT_REG_SPLIT = "reg_split";
            public static final String AT_COUNT = "count";
            public static final String AT_TIMEOUT = "timeout";
            public static final String AT_RESULT = "result";
        }

    }
}
