package com.vt.launcher;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.core.content.FileProvider;

import com.vt.launcher.t3.T3Session;
import com.vt.launcher.ui.VTComposeHost;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.function.Consumer;
import java.util.regex.Pattern;

/** 启动器主界面：持有授权会话与界面状态，并承接各页面的操作。 */
public final class MainActivity extends ComponentActivity
        implements PtySessionManager.ExitListener {
    // 与 FEEDBACK_EMAIL 一样是占位地址，发布前替换。
    private static final String TELEGRAM_URL = "https://t.me/app_example";
    // 核心程序随 APK 作为该名称的 asset 发布，启动前复制到应用目录。
    private static final String CORE_ASSET = "vtcore";
    private static final Pattern ROOT_ID = Pattern.compile("(^|\\s)uid=0(\\D|$)");
    // 功能设置四项：偏好键、标题、选项文字及传给核心的取值，顺序与助手说明一致。
    private static final String[] OPTION_KEYS = {"gyro_mode", "cover_check", "anti_record", "no_background"};
    private static final String[] OPTION_TITLES = {"陀螺仪模式", "掩体判断", "防录屏", "无后台"};
    private static final String[][] OPTION_LABELS = {
            {"无模块陀螺仪", "内核陀螺仪", "关闭陀螺仪"}, {"开启", "关闭"}, {"开启", "关闭"}, {"无后台", "有后台"}};
    private static final int[][] OPTION_VALUES = {{1, 2, 0}, {1, 0}, {1, 0}, {1, 0}};

    private SharedPreferences preferences;
    private T3Session t3Session;
    private boolean rootOk;
    private boolean starting;
    private String status = "未检查 Root 权限";
    // 终端页按可见区域回报的行列数，启动时沿用最近一次的尺寸。
    private volatile int terminalRows = 24;
    private volatile int terminalColumns = 80;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 窗口背景先用启动主题，创建内容前切回应用主题。
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences("vt_loader", MODE_PRIVATE);
        t3Session = new T3Session(this);
        t3Session.refresh();
        PtySessionManager.get().setExitListener(this);
        setContentView(VTComposeHost.createContentView(this, new View(this)));
    }

    @Override
    protected void onDestroy() {
        PtySessionManager.get().clearExitListener(this);
        t3Session.close();
        super.onDestroy();
    }

    public T3Session uiT3Session() {
        return t3Session;
    }

    public boolean uiRootOk() {
        return rootOk;
    }

    public boolean uiStarting() {
        return starting;
    }

    public boolean uiRunning() {
        return PtySessionManager.get().isCoreRunning();
    }

    public boolean uiHasCompleteConfig() {
        for (String key : OPTION_KEYS) {
            if (!preferences.contains(key)) return false;
        }
        return true;
    }

    public String uiStatus() {
        return status;
    }

    public String uiKernel() {
        return System.getProperty("os.version", "");
    }

    public String uiMemoryText() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getMemoryInfo(info);
        return Formatter.formatShortFileSize(this, info.availMem) + " / "
                + Formatter.formatShortFileSize(this, info.totalMem);
    }

    public int uiThemeMode() {
        return preferences.getInt("theme_mode", 0);
    }

    public boolean uiTerminalPageVisible() {
        return PtySessionManager.get().isConsoleVisible();
    }

    public boolean uiEnableBlur() {
        return preferences.getBoolean("enable_blur", true);
    }

    public boolean uiFloatingBottomBar() {
        return preferences.getBoolean("floating_bottom_bar", true);
    }

    public boolean uiLiquidGlass() {
        return preferences.getBoolean("liquid_glass", true);
    }

    public boolean uiPredictiveBack() {
        return preferences.getBoolean("enable_predictive_back", false);
    }

    public float uiPageScale() {
        return preferences.getFloat("page_scale", 1f);
    }

    public void uiSetThemeMode(int mode) {
        saved(preferences.edit().putInt("theme_mode", mode));
    }

    public void uiSetEnableBlur(boolean enabled) {
        saved(preferences.edit().putBoolean("enable_blur", enabled));
    }

    public void uiSetFloatingBottomBar(boolean enabled) {
        saved(preferences.edit().putBoolean("floating_bottom_bar", enabled));
    }

    public void uiSetLiquidGlass(boolean enabled) {
        saved(preferences.edit().putBoolean("liquid_glass", enabled));
    }

    public void uiSetPredictiveBack(boolean enabled) {
        saved(preferences.edit().putBoolean("enable_predictive_back", enabled));
    }

    public void uiSetPageScale(float scale) {
        saved(preferences.edit().putFloat("page_scale", scale));
    }

    /** 设置写入后通知界面重新读取。 */
    private void saved(SharedPreferences.Editor editor) {
        editor.apply();
        VTComposeHost.notifyChanged();
    }

    public void uiOpenTelegram() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(TELEGRAM_URL)));
        } catch (ActivityNotFoundException ignored) {
            // 没有可打开链接的应用时不做处理。
        }
    }

    // ---- Root、启动与终端 ----

    public void uiCheckRoot() {
        String suPath = suPath();
        new Thread(() -> {
            boolean granted = false;
            String result;
            try {
                Process process = new ProcessBuilder(suPath, "-c", "id").redirectErrorStream(true).start();
                StringBuilder output = new StringBuilder();
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null) output.append(line).append('\n');
                }
                // 退出成功且 id 报告 uid 0 才算已授权。
                granted = process.waitFor() == 0 && ROOT_ID.matcher(output).find();
                result = granted ? "Root 已授权" : "未获得 Root 权限";
            } catch (IOException error) {
                result = "检测 Root 失败：" + error.getMessage();
            } catch (InterruptedException error) {
                Thread.currentThread().interrupt();
                result = "检测 Root 被中断";
            }
            boolean finalGranted = granted;
            String finalResult = result;
            runOnUiThread(() -> {
                rootOk = finalGranted;
                status = finalResult;
                VTComposeHost.notifyChanged();
            });
        }, "VT-Root-Check").start();
    }

    public void uiEditSuPath() {
        EditText input = new EditText(this);
        input.setSingleLine(true);
        input.setText(suPath());
        new AlertDialog.Builder(this)
                .setTitle("Su 路径")
                .setView(input)
                .setNegativeButton("取消", null)
                .setPositiveButton("保存", (dialog, which) -> {
                    String value = input.getText().toString().trim();
                    if (value.isEmpty()) {
                        Toast.makeText(this, "Su 路径不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    preferences.edit().putString("su_path", value).apply();
                })
                .show();
    }

    public void uiOpenFunctionSettings() {
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(20 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding / 2, padding, 0);
        RadioGroup[] groups = new RadioGroup[OPTION_KEYS.length];
        for (int i = 0; i < OPTION_KEYS.length; i++) {
            TextView title = new TextView(this);
            title.setText(OPTION_TITLES[i]);
            content.addView(title);
            groups[i] = new RadioGroup(this);
            int saved = preferences.getInt(OPTION_KEYS[i], -1);
            for (int j = 0; j < OPTION_LABELS[i].length; j++) {
                RadioButton option = new RadioButton(this);
                option.setId(View.generateViewId());
                option.setText(OPTION_LABELS[i][j]);
                option.setTag(OPTION_VALUES[i][j]);
                groups[i].addView(option);
                if (saved == OPTION_VALUES[i][j]) groups[i].check(option.getId());
            }
            content.addView(groups[i]);
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(content);
        new AlertDialog.Builder(this)
                .setTitle("功能设置")
                .setView(scroll)
                .setNegativeButton("取消", null)
                .setPositiveButton("保存", (dialog, which) -> saveFunctionSettings(groups))
                .show();
    }

    private void saveFunctionSettings(RadioGroup[] groups) {
        SharedPreferences.Editor editor = preferences.edit();
        for (int i = 0; i < groups.length; i++) {
            View checked = groups[i].findViewById(groups[i].getCheckedRadioButtonId());
            if (checked == null) {
                Toast.makeText(this, "请为每一项选择一个选项", Toast.LENGTH_SHORT).show();
                return;
            }
            editor.putInt(OPTION_KEYS[i], (Integer) checked.getTag());
        }
        saved(editor);
    }

    public void uiStartCore() {
        PtySessionManager session = PtySessionManager.get();
        if (session.isCoreRunning()) {
            showTerminal();
            return;
        }
        if (starting) return;
        // 四项启动选项未保存时先打开功能设置。
        if (!uiHasCompleteConfig()) {
            uiOpenFunctionSettings();
            return;
        }
        StringBuilder options = new StringBuilder();
        for (String key : OPTION_KEYS) options.append(' ').append(preferences.getInt(key, 0));
        String command = options.toString();
        boolean handOff = preferences.getInt("no_background", 0) == 1;
        String suPath = suPath();
        starting = true;
        session.prepareConsole();
        showTerminal();
        new Thread(() -> {
            String failure = null;
            try {
                File core = installCore();
                if (core == null) {
                    failure = "核心文件校验失败";
                } else {
                    session.start(new String[] {suPath, "-c", core.getAbsolutePath() + command},
                            handOff, terminalRows, terminalColumns);
                }
            } catch (IOException | NoSuchAlgorithmException error) {
                failure = error.getMessage();
            }
            if (failure != null) session.showFailure(failure);
            boolean failed = failure != null;
            runOnUiThread(() -> {
                starting = false;
                if (failed) status = "启动失败";
                VTComposeHost.notifyChanged();
            });
        }, "VT-Core-Start").start();
    }

    /** 校验核心 asset 后复制为应用目录下的可执行文件；校验不符时返回 null。 */
    private File installCore() throws IOException, NoSuchAlgorithmException {
        try (InputStream input = getAssets().open(CORE_ASSET)) {
            if (!AssetIntegrity.matches(input, BuildConfig.CORE_SHA256)) return null;
        }
        File core = new File(getFilesDir(), CORE_ASSET);
        try (InputStream input = getAssets().open(CORE_ASSET);
                OutputStream output = new FileOutputStream(core)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) output.write(buffer, 0, read);
        }
        if (!core.setExecutable(true)) throw new IOException("无法设置核心可执行权限");
        return core;
    }

    private String suPath() {
        return preferences.getString("su_path", "su");
    }

    private void showTerminal() {
        PtySessionManager.get().setConsoleVisible(true);
        VTComposeHost.notifyChanged();
    }

    public void uiStopTerminal() {
        PtySessionManager.get().stop();
        VTComposeHost.notifyChanged();
    }

    public boolean uiSendTerminalInput(String line) {
        return PtySessionManager.get().sendLine(line);
    }

    public void uiResizeTerminal(int rows, int columns) {
        terminalRows = rows;
        terminalColumns = columns;
        PtySessionManager.get().resize(rows, columns);
    }

    public void uiHideTerminal() {
        PtySessionManager.get().setConsoleVisible(false);
        VTComposeHost.notifyChanged();
    }

    @Override
    public void onTerminalExit(int code, boolean stopped, boolean handedOff) {
        status = handedOff ? "核心已转入后台运行" : stopped ? "核心已结束" : "核心已退出，退出码 " + code;
        VTComposeHost.notifyChanged();
    }

    // ---- 随机包名 ----

    public void uiGenerateAndInstall(String packageName, String appName, Consumer<Boolean> callback) {
        new Thread(() -> {
            try {
                File apk = GeneratedApk.build(this, packageName, appName);
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk);
                runOnUiThread(() -> {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW)
                                .setDataAndType(uri, "application/vnd.android.package-archive")
                                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                        callback.accept(true);
                    } catch (ActivityNotFoundException error) {
                        generateFailed("没有可用的安装程序", callback);
                    }
                });
            } catch (Exception error) {
                runOnUiThread(() -> generateFailed(error.getMessage(), callback));
            }
        }, "VT-Generate-Apk").start();
    }

    private void generateFailed(String reason, Consumer<Boolean> callback) {
        Toast.makeText(this, "生成失败：" + reason, Toast.LENGTH_LONG).show();
        callback.accept(false);
    }
}
