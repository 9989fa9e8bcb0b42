/*
 * Static string helpers: emptiness checks, reading an EditText without getting null, random codes
 * of lowercase letters and digits drawn from one shared SecureRandom, HTML parsing through the
 * Html call that suits the API level, and copying plain text to the clipboard through the context
 * that ApplicationWrapper provides.
 */
package com.ixtalor.sdk.core.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.widget.EditText;

import com.ixtalor.sdk.core.provider.ApplicationWrapper;

import java.security.SecureRandom;

/**
 * 文本工具
 */
public class TextHelper {
    private static final String CODE_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    /**
     * One SecureRandom instance serves all calls; SecureRandom is thread-safe, so getRandomCode
     * may run on any thread.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /** null 或长度为 0（不去空格） */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /** 输入框文本，永不为 null */
    public static String getEditText(EditText et) {
        return et == null || et.getText() == null ? "" : et.getText().toString();
    }

    /** length 个随机小写字母与数字 */
    public static String getRandomCode(int length) {
        // A length of zero returns an empty string; a negative length makes the StringBuilder
        // constructor throw.
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // nextInt(36) picks an index from 0 to 35 uniformly, so each character is one of the
            // 26 letters or 10 digits.
            sb.append(CODE_CHARS.charAt(RANDOM.nextInt(CODE_CHARS.length())));
        }
        return sb.toString();
    }

    /** 居民身份证号校验 */
    public static boolean isIdCard(String s) {
        return IdCardHelper.isValid(s);
    }

    /**
     * From API 24 the two-argument form with FROM_HTML_MODE_LEGACY is used; older levels use the
     * deprecated single-argument form, hence the suppression. Null html parses as an empty string.
     */
    @SuppressWarnings("deprecation")
    public static CharSequence fromHtml(String html) {
        String text = html == null ? "" : html;
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(text);
    }

    /**
     * 复制到剪贴板，成功后运行 onCopied
     */
    public static void plainText(String text, Runnable onCopied) {
        // If the clipboard service comes back null, the method skips both the copy and the
        // callback, so onCopied runs only after a clip was set.
        ClipboardManager cm = (ClipboardManager) ApplicationWrapper.context().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // Null text is stored as an empty clip under the label "text".
            cm.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
            if (onCopied != null) {
                onCopied.run();
            }
        }
    }
}
