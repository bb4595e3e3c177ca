/*
 * Value-kind codes that XmlElement stores to choose text or CDATA output.
 */
package com.quanonix.xmlbuild;

public final class  XmlConst {

    public  static final int TXT_VALUE =0;
    public  static final int CDATA_VALUE =1;
    public  static final int CDATA_BIN_VALUE =2;
}
