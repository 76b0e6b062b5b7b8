package com.selmelia.andframe.bigapple.ioc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 对象注入：用注入目标（this）作为构造参数创建 value 类型的实例，没有这样的构造方法时用无参构造方法
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectParamThis {

    /**
     * 要创建的类型
     */
    Class<?> value();

}
