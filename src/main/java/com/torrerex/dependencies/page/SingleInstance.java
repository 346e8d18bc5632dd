package com.torrerex.dependencies.page;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于标识是否是单例的activity。
 * SingleInstance 标识的Activity，在任务队列中只能存在一份
 */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE})
public @interface SingleInstance {
}
