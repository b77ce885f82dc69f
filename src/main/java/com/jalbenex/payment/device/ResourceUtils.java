/*
 * Resolves Android resource IDs by name and type through Resources.getIdentifier, scoped to one
 * application package name. That name lives in a single instance held through a SoftReference,
 * created on first use and rebuilt whenever the garbage collector has cleared it. Each getter
 * fetches that instance, then asks the passed context's resources for the ID, which comes back 0
 * when nothing matches. readField instead reads an ID reflectively from a generated R class and
 * returns -1 on failure.
 */
package com.jalbenex.payment.device;

import android.content.Context;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;

/**
 * Looks up resource identifiers by name in the application's package.
 */
public final class ResourceUtils {
    private static final String TAG = "ResUtils";
    /**
     * Raw SoftReference to the shared instance; its referent may be cleared at any time under
     * memory pressure, which getInstance checks for.
     */
    private static SoftReference cachedInstance;

    private static void log(String msg) {
        Logger.error(TAG, msg);
    }

    private static final String ANIM = "anim";
    private static final String COLOR = "color";
    private static final String DIMEN = "dimen";
    private static final String DRAWABLE = "drawable";
    private static final String ID = "id";
    private static final String INTEGER = "integer";
    private static final String LAYOUT = "layout";
    private static final String STRING = "string";
    private static final String STYLE = "style";
    private static final String STYLEABLE = "styleable";

    /**
     * Taken from the context that created the instance; while the instance stays cached, later
     * calls reuse it even if their context belongs to another package.
     */
    private String packageName;

    private ResourceUtils(Context context) {
        packageName = context.getPackageName();
    }

    private static ResourceUtils getInstance(Context context) {
        // Both checks are needed: the reference is null before first use, and its referent is null
        // once collected.
        if (cachedInstance == null || cachedInstance.get() == null) {
            ResourceUtils util = new ResourceUtils(context);
            cachedInstance = new SoftReference(util);
            return util;
        }

        return (ResourceUtils) cachedInstance.get();
    }

    /**
     * Returns the resource identifier for the given resource name and type.<br/>
     * @return The associated resource identifier. Returns 0 if no such resource was found. (0 is
     *         not a valid resource ID.)
     */
    private static int getAnimId(Context context, String name) {
        ResourceUtils util = getInstance(context);
        // getIdentifier returns 0 for an unknown name, a value no valid resource ID uses, so
        // callers should test for 0.
        return context.getResources().getIdentifier(name, ANIM,
                util.packageName);
    }

    private static int getColorId(Context context, String name) {
        ResourceUtils util = getInstance(context);
        return context.getResources().getIdentifier(name, COLOR,
                util.packageName);
    }

    public static int getDimenId(Context context, String name) {
        ResourceUtils util = getInstance(context);
        return context.getResources().getIdentifier(name, DIMEN,
                util.packageName);
    }

    public static int getDrawableId(Context context, String name) {
        ResourceUtils util = getInstance(context);
        return context.getResources().getIdentifier(name, DRAWABLE,
                util.packageName);
    }

    public static int getViewId(Context context, String name) {
        ResourceUtils util = getInstance(context);
        return context.getResources().getIdentifier(name, ID,
                util.packageName);
    }

    private static int getIntegerId(Context context, String name) {
        ResourceUtils util = getInstance(context);
        return context.getResources().getIdentifier(name, INTEGER,
                util.packageName);
    }

    public static int getLayoutId(Context context, String name) {
        ResourceUtils util = getInstance(context);
        return context.getResources().getIdentifier(name, LAYOUT,
                util.packageName);
    }

    private static int getStringId(Context context, String name) {
        ResourceUtils util = getInstance(context);
        return context.getResources().getIdentifier(name, STRING,
                util.packageName);
    }

    public static int getStyleId(Context context, String name) {
        ResourceUtils util = getInstance(context);
        return context.getResources().getIdentifier(name, STYLE,
                util.packageName);
    }

    private static int getStyleableId(Context context,
                                      String name) {
        ResourceUtils util = getInstance(context);
        return context.getResources().getIdentifier(name, STYLEABLE,
                util.packageName);
    }

    private int readField(Class resClass, String field) {
        if (resClass == null) {
            log("getRes(null," + field + ")");
            log("ResClass is not initialized. Please make sure you have added neccessary resources. Also make sure you have " +
                    packageName + ".R$* configured in obfuscation. field=" + field);
            return -1;
        }

        // -1 stays the result when the field is missing or unreadable, since the catch below only
        // logs.
        int id = -1;

        try {
            Field idField = resClass.getField(field);
            // For a static field Field.getInt ignores its object argument, so passing the field
            // name string here does not change the value read.
            id = idField.getInt(field);
        } catch (Exception e) {
            log("getRes(" + resClass.getName() + ", " + field + ")");
            log("Error getting resource. Make sure you have copied all resources (res/) from SDK to your project. ");
            log(e.getMessage());
        }

        return id;
    }
}
