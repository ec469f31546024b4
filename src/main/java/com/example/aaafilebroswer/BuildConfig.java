package com.example.aaafilebroswer;

/**
 * 自动生成的编译配置类。
 * 此类包含构建自身所需的信息。
 * 请不要修改这个类。
 */
public final class BuildConfig {
    /** 该应用是否处于调试模式 */
    public final static boolean DEBUG = true;
}
