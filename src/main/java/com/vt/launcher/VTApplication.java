/*
 * Applies the saved predictive-back preference to this app's ApplicationInfo as the process
 * starts, on Android 14 and later. onCreate reads the flag from the "vt_loader" preferences (false
 * by default), exempts the hidden setter from API restrictions, then invokes it through
 * reflection.
 */
package com.vt.launcher;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.lang.reflect.Method;

import org.lsposed.hiddenapibypass.HiddenApiBypass;

/** VT 专用应用类，在任何 Activity 创建之前应用最新的预见式返回设置。 */
public final class VTApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            boolean enabled = getSharedPreferences("vt_loader", MODE_PRIVATE)
                    .getBoolean("enable_predictive_back", false);
            // 该方法属于隐藏 API，需先豁免后再反射调用。
            HiddenApiBypass.addHiddenApiExemptions(
                    "Landroid/content/pm/ApplicationInfo;->setEnableOnBackInvokedCallback");
            setEnableOnBackInvokedCallback(getApplicationInfo(), enabled);
        }
    }

    /** 通过反射调用 ApplicationInfo 的隐藏方法设置预见式返回开关。 */
    public static void setEnableOnBackInvokedCallback(ApplicationInfo info, boolean enabled) {
        try {
            // If lookup or invocation throws anything, for example NoSuchMethodException where the
            // platform lacks this method, the catch swallows it and the flag stays unchanged.
            Method method = ApplicationInfo.class.getDeclaredMethod(
                    "setEnableOnBackInvokedCallback", boolean.class);
            method.setAccessible(true);
            method.invoke(info, enabled);
        } catch (Throwable ignored) {
            // 失败不能影响应用启动。
        }
    }
}
