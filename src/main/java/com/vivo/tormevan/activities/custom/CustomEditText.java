/*
 * Restricts an EditText to Chinese text entered through an input method. Its input connection
 * wraps the framework one. Committed text keeps only characters in U+4E00 to U+9FA5 and is made
 * bold, and composing text that has no such characters is cleared. Key events that carry a
 * printable character are dropped, as they are in onKeyDown and onKeyUp, and each path logs what
 * it received.
 */
package com.vivo.tormevan.activities.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import app.util.TormeVanLog;

public class CustomEditText extends EditText {
    private final String tag = "CustomEditText";
    private String nonChineseRegex = "[^\\u4E00-\\u9FA5]+";

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defaultStyleAttr) {
        super(context, attrs, defaultStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection ic = super.onCreateInputConnection(outAttrs);
        // The wrapper is created as not mutable, so the connection it delegates to cannot be
        // swapped later.
        return new CommitInputConnection(ic, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        TormeVanLog.logInfo(tag, "onKeyDown : " + event.getKeyCode() + " ; char : " + event.getUnicodeChar());
        // A key with a Unicode character returns false without reaching EditText, so only keys
        // such as delete or the arrows are handled.
        if (event.getUnicodeChar() > 0) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        TormeVanLog.logInfo(tag, "onKeyUp : " + event.getKeyCode() + " ; char : " + event.getUnicodeChar());
        if (event.getUnicodeChar() > 0) {
            return false;
        }
        return super.onKeyUp(keyCode, event);
    }

    class CommitInputConnection extends InputConnectionWrapper {
        public CommitInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            TormeVanLog.logInfo(tag, "commitText : " + text);
            // Removes every non-Chinese character from the committed text, so mixed text keeps
            // only its Chinese characters.
            if (!TextUtils.isEmpty(text)) {
                text = text.toString().replaceAll(nonChineseRegex, "");
            }
            // Example: committing "ab中文c" inserts a bold "中文"; all-Latin text becomes empty and
            // gets a zero-length span.
            SpannableString spanText = new SpannableString(text);
            spanText.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return super.commitText(spanText, newCursorPosition);
        }

        @Override
        public boolean setComposingText(CharSequence text, int newCursorPosition) {
            TormeVanLog.logInfo(tag, "setComposingText : " + text);
            // matches() needs the whole string to be non-Chinese, so "ni" is cleared while mixed
            // composing text such as "ni你" passes unchanged.
            if (!TextUtils.isEmpty(text) && text.toString().matches(nonChineseRegex)) {
                text = text.toString().replaceAll(nonChineseRegex, "");
            }
            return super.setComposingText(text, newCursorPosition);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            TormeVanLog.logInfo(tag, "sendKeyEvent : " + event.getKeyCode() + " ; char : " + event.getUnicodeChar());
            // Same filter as onKeyDown: printable key events sent by the input method are dropped.
            if (event.getUnicodeChar() > 0) {
                return false;
            }
            return super.sendKeyEvent(event);
        }

        @Override
        public boolean setSelection(int start, int end) {
            return super.setSelection(start, end);
        }
    }
    public interface CommitListener {

    }
    public void setCommitListener(CommitListener listener) {

    }
}
