/*
 * Holds a shared two-byte array as a public static constant.
 */
package com.baidu.operationsdk.commonlib;

public class ConstantBytes {
    public static final byte[] bytes = new byte[]{(byte)255, 124};
}
