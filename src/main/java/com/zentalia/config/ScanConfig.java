/*
 * Scan and connection settings that are created only through the nested Builder, whose build()
 * copies its values into a new ScanConfig with no setters. The Builder exposes only setTimeout, so
 * every other setting keeps its default: no auto-connect, no retries and null UUIDs. The public
 * static fields are separate process-wide values that none of the instance getters read.
 */
package com.zentalia.config;

/**
 * 手机扫描配置
 */
@SuppressWarnings("unused")
public class ScanConfig {

    /**
     * 是否自动连接
     */
    public static boolean autoConnect = false;

    /**
     * 扫描时间
     */
    public static int defaultTimeout = 15;

    /**
     * 扫描计数
     */
    public static int counter = 0;

    /**
     * 是否自动连接
     */
    private boolean autoConnect2 = false;

    /**
     * 扫描时间
     */
    private int timeout = 15;

    /**
     * 服务uuid
     */
    private String serviceUuid = null;

    /**
     * 特征uuid
     */
    private String characteristicUuid = null;

    /**
     * 写入uuid
     */
    private String writeUuid = null;

    /**
     * 通知uuid
     */
    private String notifyUuid = null;

    /**
     * 尝试连接次数
     */
    private int retryCount = 0;

    /**
     * Private, so that instances come only from Builder.build().
     */
    private ScanConfig() {

    }

    /**
     * Reads the instance field autoConnect2, not the static autoConnect.
     */
    public boolean isAutoConnect() {
        return this.autoConnect2;
    }

    public int getTimeout() {
        return this.timeout;
    }

    public String getServiceUuid() {
        return this.serviceUuid;
    }

    public String getCharacteristicUuid() {
        return this.characteristicUuid;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    public String getWriteUuid() {
        return this.writeUuid;
    }

    public String getNotifyUuid() {
        return this.notifyUuid;
    }

    public static class Builder {
        private int timeout = 15;
        private boolean autoConnect = false;
        private String serviceUuid = null;
        private String characteristicUuid = null;
        private String writeUuid = null;
        private String notifyUuid = null;
        private int retryCount = 0;

        /**
         * The value is stored without any check, so zero or negative timeouts reach the built
         * config.
         */
        public ScanConfig.Builder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        /**
         * Each call creates a fresh ScanConfig, so one Builder can produce several configs, and a
         * later setTimeout does not change configs already built.
         */
        public ScanConfig build() {
            ScanConfig config = new ScanConfig();
            config.autoConnect2 = this.autoConnect;
            config.timeout = this.timeout;
            config.retryCount = this.retryCount;
            config.serviceUuid = this.serviceUuid;
            config.characteristicUuid = this.characteristicUuid;
            config.writeUuid = this.writeUuid;
            config.notifyUuid = this.notifyUuid;
            return config;
        }
    }
}
