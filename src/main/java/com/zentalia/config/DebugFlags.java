/*
 * Static global switches; verbose changes which country code ProtocolUtils.buildInfoString uses.
 */
package com.zentalia.config;

/**
 * 全局开关
 */
public class DebugFlags {
    public static boolean enabled = true;

    /**
     * 为true时，信息字符串中的国家码直接使用系统国家码（大写）
     */
    public static boolean verbose = false;
}
