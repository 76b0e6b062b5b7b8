/*
 * Fills annotated fields of an object by reflection: InjectView fields receive the view with the
 * given id, and InjectParamThis fields receive a new instance of the named type. The public inject
 * methods choose where views are searched. The private inject then walks the target's class and
 * its superclasses, stopping at classes whose names start with android., java. or this framework's
 * ioc.app package. Reflection failures surface as RuntimeException.
 */
package com.selmelia.andframe.bigapple.ioc;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * 注入工具：处理 {@link InjectView} 和 {@link InjectParamThis} 标注的字段
 */
public abstract class ViewUtils {

    /**
     * 注入 Activity 的字段，控件从 Activity 的内容视图中查找
     */
    public static void inject(Activity activity) {
        inject(activity, new ViewFinder(activity, null));
    }

    /**
     * 注入 target 的字段（如 Fragment），控件从 root 中查找
     */
    public static void inject(Object target, View root) {
        inject(target, new ViewFinder(null, root));
    }

    private static void inject(Object target, ViewFinder finder) {
        Class<?> clazz = target.getClass();
        // 沿继承链向上，直到框架或系统类
        while (clazz != null && !isSystemClass(clazz)) {
            for (Field field : clazz.getDeclaredFields()) {
                InjectView injectView = field.getAnnotation(InjectView.class);
                if (injectView != null) {
                    View view = finder.findViewById(injectView.value());
                    // A missing id leaves the field unchanged rather than setting it to null.
                    if (view != null) {
                        setField(target, field, view);
                    }
                    // A field carrying both annotations is handled only as a view.
                    continue;
                }

                InjectParamThis injectParamThis = field.getAnnotation(InjectParamThis.class);
                // Only null fields get an instance, so repeated injection keeps the first object.
                if (injectParamThis != null && getField(target, field) == null) {
                    setField(target, field, newInstance(injectParamThis.value(), target));
                }
            }
            clazz = clazz.getSuperclass();
        }
    }

    private static boolean isSystemClass(Class<?> clazz) {
        String name = clazz.getName();
        // Stopping here means fields of the ioc.app base activities and of platform classes are
        // never scanned.
        return name.startsWith("android.") || name.startsWith("java.")
                || name.startsWith("com.selmelia.andframe.bigapple.ioc.app.");
    }

    /**
     * 优先使用参数类型能接收 target 的单参构造方法，否则使用无参构造方法
     */
    private static Object newInstance(Class<?> type, Object target) {
        try {
            for (Constructor<?> constructor : type.getConstructors()) {
                Class<?>[] paramTypes = constructor.getParameterTypes();
                // The first public one-argument constructor whose parameter accepts target wins,
                // in getConstructors order; for example, a constructor taking Activity matches an
                // Activity target.
                if (paramTypes.length == 1 && paramTypes[0].isInstance(target)) {
                    return constructor.newInstance(target);
                }
            }
            // The no-argument fallback may be non-public, hence setAccessible.
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("无法创建注入对象：" + type.getName(), e);
        }
    }

    private static Object getField(Object target, Field field) {
        try {
            field.setAccessible(true);
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static void setField(Object target, Field field, Object value) {
        try {
            field.setAccessible(true);
            field.set(target, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static class ViewFinder {
        private final Activity activity;
        private final View root;

        ViewFinder(Activity activity, View root) {
            this.activity = activity;
            this.root = root;
        }

        View findViewById(int id) {
            // The Activity is searched when present. Otherwise root must be non-null whenever the
            // target has an InjectView field.
            return activity != null ? activity.findViewById(id) : root.findViewById(id);
        }
    }
}
