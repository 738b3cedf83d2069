/*
 * Handles the unified-config update broadcast and, based on the first changed identifier, posts a
 * task that re-reads either the wakeup-word lists or the reset config from the configuration
 * content provider. Each matching provider row's filecontent blob is decoded and parsed as XML.
 * Wakeup-word XML is split into four string-array lists, which are joined with semicolons and
 * stored in the wakeup_wakeup_word_info preferences; the recognizer then reloads its hotwords. A
 * save_status flag in the same preferences records whether the last parse finished, and getWords
 * and getSaveStatus read the stored results back.
 */
package com.vivo.tormevan.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.tormevan.app.TormeVanApp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import app.util.ArrayUtils;
import app.util.AsyncHandlerUtils;
import app.util.FileUtil;
import app.util.TormeVanLog;
import app.wakeup.WakeupConfigManager;
import voice.recognizer.RecognizerWrapper;

public class WakeupWordUpdataReceiver extends BroadcastReceiver {
    /**
     * Holds the name attribute of the most recent string-array start tag, and item tags are filed
     * under it. Being static, it is not reset between parses, so it also carries over from one
     * provider row to the next and from one call to the next.
     */
    private static String currentListName;

    @Override
    public void onReceive(final Context context, Intent intent) {
        TormeVanLog.logInfo("WakeupWordUpdataReceiver", "onReceive: " + intent.getAction());
        // Only the unified-config finish action is handled; any other action is logged and
        // ignored.
        if ("com.vivo.daemonService.unifiedconfig.update_finish_broadcast_TormeVan".equals(intent
                .getAction())) {
            Bundle bundle = intent.getExtras();
            // Only the first entry of the identifiers array decides which config to reload; later
            // entries are never looked at.
            String[] updates = (String[]) bundle.get("identifiers");
            TormeVanLog.logInfo("WakeupWordUpdataReceiver", "onReceive: " + updates[0]);
            if ("com.vivo.agent.wakeup_word".equals(updates[0])) {
                // Both loaders query a content provider and parse XML, so the work is handed to
                // AsyncHandlerUtils.post rather than done inline in onReceive.
                AsyncHandlerUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        loadAiAgentConfig(context);
                    }
                });
            } else if ("com.vivo.tormevan.config".equals(updates[0])) {
                AsyncHandlerUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        loadResetConfig(context);
                    }
                });
            }
        }
    }

    /**
     * Queries the config provider for rows matching app name, file version, file type and the
     * wakeup-word identifier, and feeds each row's XML to parseWakeupWordConfig. Exceptions from
     * the query or cursor are logged and swallowed; any other Throwable closes the cursor and is
     * rethrown.
     */
    public static void loadAiAgentConfig(Context context) {
        TormeVanLog.logDebug("WakeupWordUpdataReceiver", "handleIntent");
        ContentResolver resolver = context.getContentResolver();
        final String uri = "content://com.vivo.abe.unifiedconfig.provider/configs";
        TormeVanLog.logDebug("WakeupWordUpdataReceiver", "configUri " + uri);
        String appName = "TormeVan";
        String fileVersion = "1";
        String fileType = "1";
        String identifier = "com.vivo.agent.wakeup_word";
        // The four values are passed only as selectionArgs with a null selection string, so
        // matching them, in this order, is left to the provider.
        String[] selectionArgs = new String[]{appName, fileVersion, fileType, identifier};
        Cursor cursor = null;
        try {
            TormeVanLog.logInfo("WakeupWordUpdataReceiver", "handleIntent: " + selectionArgs);
            cursor = resolver.query(Uri.parse(uri), null, null, selectionArgs, null);
            if (cursor != null) {
                // The cursor is positioned before the count check; with zero rows the do-while is
                // skipped, so nothing is read from an empty cursor.
                cursor.moveToFirst();
                TormeVanLog.logInfo("WakeupWordUpdataReceiver", "handleIntent: " + cursor);
                if (cursor.getCount() > 0) {
                    String fileContent;
                    do {
                        String fileId = cursor.getString(cursor.getColumnIndex("id"));
                        String identified = cursor.getString(cursor.getColumnIndex("identifier"));
                        // fileVersion is overwritten with the row's own version, which is used
                        // only in the log line below.
                        fileVersion = cursor.getString(cursor.getColumnIndex("fileversion"));
                        // The blob is decoded as UTF-8 here and re-encoded by getBytes below with
                        // the platform default charset before the parser reads it as utf-8.
                        fileContent = new String(cursor.getBlob(cursor.getColumnIndex("filecontent")), "UTF-8");
                        if (TormeVanLog.enabled) {
                            TormeVanLog.logDebug("WakeupWordUpdataReceiver", "init Config  fileId:" + fileId + " identified:" + identified + " fileVersion:" + fileVersion + " \n" + fileContent);
                        }
                        try {
                            // parseWakeupWordConfig handles XML and IO errors itself and records
                            // save_status; only what it rethrows, such as an exception from
                            // loadHotwords, reaches the catch here.
                            parseWakeupWordConfig(new ByteArrayInputStream(fileContent.getBytes()));
                        } catch (Exception e) {
                            // a broken entry must not stop the remaining rows
                        }
                        // Advancing before the isAfterLast test ends the loop right after the last
                        // row: with three rows it reads rows 0, 1 and 2, then stops.
                        cursor.moveToNext();
                    } while (!cursor.isAfterLast());
                } else {
                    TormeVanLog.logDebug("WakeupWordUpdataReceiver", "NO DATA in AiAgent DB!");
                }
            } else {
                TormeVanLog.logDebug("WakeupWordUpdataReceiver", "Cursor of AiAgent DB is null!");
            }
            // On the normal path the cursor is closed here; each catch below closes it on its own
            // path.
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            TormeVanLog.logErrorWithThrowable("WakeupWordUpdataReceiver", "", e);
            TormeVanLog.logError("WakeupWordUpdataReceiver", "OPEN AiAgent DB!!! e=" + e);
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable throwable) {
            if (cursor != null) {
                cursor.close();
            }
            throw throwable;
        }
    }

    /**
     * Collects item texts from string-array elements into four semicolon-joined lists, stores
     * them, then reloads hotwords. A null stream returns at once without touching save_status.
     */
    public static void parseWakeupWordConfig(InputStream inputStream) {
        if (inputStream == null) {
            return;
        }
        // Stays false unless all four lists have been saved; from here on it is written to
        // save_status on every exit path.
        boolean parseSuccess = false;
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(inputStream, "utf-8");
            int event = parser.getEventType();
            StringBuilder whiteValue = new StringBuilder();
            StringBuilder whiteJovi = new StringBuilder();
            StringBuilder blackValue = new StringBuilder();
            StringBuilder blackJovi = new StringBuilder();
            while (event != XmlPullParser.END_DOCUMENT) {
                String nodeName;
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        nodeName = parser.getName();
                        TormeVanLog.logInfo("WakeupWordUpdataReceiver", "parseWakeupWordConfigFromStream: " + nodeName);
                        // Device tags and any tag other than item or string-array change nothing.
                        if (!"device".equals(nodeName)) {
                            if (!"item".equals(nodeName)) {
                                if ("string-array".equals(nodeName)) {
                                    currentListName = parser.getAttributeValue(null, "name");
                                    TormeVanLog.logDebug("WakeupWordUpdataReceiver", "compName: " + currentListName);
                                }
                            } else {
                                // nextText returns the element's text and leaves the parser on the
                                // item's end tag, which the next() below steps past.
                                String word = parser.nextText();
                                // Items are filed by the name of the enclosing string-array; an
                                // item whose list name matches none of the four cases is dropped.
                                switch (currentListName) {
                                    case "voice_wakeup_white_list_v":
                                        // The first word goes in as is; later ones are joined with
                                        // ';' unless the list text already contains them. The test
                                        // is substring-based: with whiteValue "hi jovi", the word
                                        // "jovi" is skipped, while "hey" gives "hi jovi;hey".
                                        if (TextUtils.isEmpty(whiteValue)) {
                                            whiteValue.append(word);
                                        } else if (!whiteValue.toString().contains(word)) {
                                            whiteValue.append(";");
                                            whiteValue.append(word);
                                        }
                                        break;
                                    case "voice_wakeup_white_list_j":
                                        if (TextUtils.isEmpty(whiteJovi)) {
                                            whiteJovi.append(word);
                                        } else if (!whiteJovi.toString().contains(word)) {
                                            whiteJovi.append(";");
                                            whiteJovi.append(word);
                                        }
                                        break;
                                    case "voice_wakeup_black_list_v":
                                        if (TextUtils.isEmpty(blackValue)) {
                                            blackValue.append(word);
                                        } else if (!blackValue.toString().contains(word)) {
                                            blackValue.append(";");
                                            blackValue.append(word);
                                        }
                                        break;
                                    case "voice_wakeup_black_list_j":
                                        if (TextUtils.isEmpty(blackJovi)) {
                                            blackJovi.append(word);
                                        } else if (!blackJovi.toString().contains(word)) {
                                            blackJovi.append(";");
                                            blackJovi.append(word);
                                        }
                                        break;
                                }
                            }
                        }
                    // START_TAG has no break and falls through to here, which only leaves the
                    // switch.
                    case XmlPullParser.END_TAG:
                        break;
                }
                event = parser.next();
            }
            // All four keys are rewritten even when a list is empty, so a list missing from the
            // new XML is stored as an empty string.
            saveWords("voice_wakeup_white_list_v", whiteValue.toString());
            saveWords("voice_wakeup_white_list_j", whiteJovi.toString());
            saveWords("voice_wakeup_black_list_v", blackValue.toString());
            saveWords("voice_wakeup_black_list_j", blackJovi.toString());
            parseSuccess = true;
            // Hotwords are reloaded only after all four lists are committed, and only on the path
            // where parsing got through the whole document.
            RecognizerWrapper.getInstance().loadHotwords(WakeupConfigManager.getWakeupWordType(), null);
            FileUtil.closeQuietly(inputStream);
            saveStatus(parseSuccess);
        } catch (XmlPullParserException e) {
            parseSuccess = false;
            TormeVanLog.logErrorWithThrowable("WakeupWordUpdataReceiver", "", e);
            FileUtil.closeQuietly(inputStream);
            saveStatus(parseSuccess);
        } catch (IOException e) {
            parseSuccess = false;
            TormeVanLog.logErrorWithThrowable("WakeupWordUpdataReceiver", "", e);
            FileUtil.closeQuietly(inputStream);
            saveStatus(parseSuccess);
        } catch (Throwable throwable) {
            FileUtil.closeQuietly(inputStream);
            saveStatus(parseSuccess);
            throw throwable;
        }
    }

    /**
     * Uses the same query and row loop as loadAiAgentConfig, but for the reset identifier, handing
     * each row's XML and the context to WakeupConfigManager.parseWakeupWordConfigFromStream
     * instead of parsing it here.
     */
    public static void loadResetConfig(Context context) {
        ContentResolver resolver = context.getContentResolver();
        final String uri = "content://com.vivo.abe.unifiedconfig.provider/configs";
        TormeVanLog.logDebug("WakeupWordUpdataReceiver", "configUri " + uri);
        String appName = "TormeVan";
        String fileVersion = "1";
        String fileType = "1";
        String identifier = "com.vivo.tormevan.config";
        String[] selectionArgs = new String[]{appName, fileVersion, fileType, identifier};
        Cursor cursor = null;
        try {
            TormeVanLog.logInfo("WakeupWordUpdataReceiver", "praseResetConfig: " + selectionArgs);
            cursor = resolver.query(Uri.parse(uri), null, null, selectionArgs, null);
            if (cursor != null) {
                cursor.moveToFirst();
                TormeVanLog.logInfo("WakeupWordUpdataReceiver", "praseResetConfig: " + cursor);
                if (cursor.getCount() > 0) {
                    String fileContent;
                    do {
                        String fileId = cursor.getString(cursor.getColumnIndex("id"));
                        String identified = cursor.getString(cursor.getColumnIndex("identifier"));
                        fileVersion = cursor.getString(cursor.getColumnIndex("fileversion"));
                        fileContent = new String(cursor.getBlob(cursor.getColumnIndex("filecontent")), "UTF-8");
                        TormeVanLog.logDebug("WakeupWordUpdataReceiver", "init Config  fileId:" + fileId + " identified:" + identified + " fileVersion:" + fileVersion + " \n" + fileContent);
                        try {
                            WakeupConfigManager.parseWakeupWordConfigFromStream(context, new ByteArrayInputStream(fileContent.getBytes()));
                        } catch (Exception e) {
                            // a broken entry must not stop the remaining rows
                        }
                        cursor.moveToNext();
                    } while (!cursor.isAfterLast());
                } else {
                    TormeVanLog.logDebug("WakeupWordUpdataReceiver", "NO DATA in Reset DB!");
                }
            } else {
                TormeVanLog.logDebug("WakeupWordUpdataReceiver", "Cursor of Reset DB is null!");
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            TormeVanLog.logErrorWithThrowable("WakeupWordUpdataReceiver", "", e);
            TormeVanLog.logError("WakeupWordUpdataReceiver", "OPEN Reset DB!!! e=" + e);
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable throwable) {
            if (cursor != null) {
                cursor.close();
            }
            throw throwable;
        }
    }

    /**
     * Mode 0 is MODE_PRIVATE. commit writes synchronously, so each list is persisted before the
     * hotword reload in parseWakeupWordConfig runs.
     */
    private static void saveWords(String key, String words) {
        SharedPreferences preference = TormeVanApp.getAppContext().getSharedPreferences("wakeup_wakeup_word_info", 0);
        if (preference != null) {
            SharedPreferences.Editor editor = preference.edit();
            editor.putString(key, words);
            editor.commit();
        }
    }

    /**
     * Records whether the last wakeup-word parse finished; parseWakeupWordConfig writes it on both
     * its success and failure paths.
     */
    private static void saveStatus(boolean status) {
        SharedPreferences preference = TormeVanApp.getAppContext().getSharedPreferences("wakeup_wakeup_word_info", 0);
        if (preference != null) {
            SharedPreferences.Editor editor = preference.edit();
            editor.putBoolean("save_status", status);
            editor.commit();
        }
    }

    /**
     * Reads as true when no parse has stored a status yet or the preferences object is null.
     */
    public static boolean getSaveStatus() {
        SharedPreferences preference = TormeVanApp.getAppContext().getSharedPreferences("wakeup_wakeup_word_info", 0);
        if (preference != null) {
            return preference.getBoolean("save_status", true);
        }
        return true;
    }

    /**
     * Splits the stored semicolon-joined list back into words. An unset key reads as "", and
     * splitting "" gives one empty element, so empty entries are passed to ArrayUtils.removeItem;
     * for "a;;b" the split gives a, an empty string and b. Returns null only if the preferences
     * object is null.
     */
    public static String[] getWords(String key) {
        String[] words = null;
        SharedPreferences preference = TormeVanApp.getAppContext().getSharedPreferences("wakeup_wakeup_word_info", 0);
        if (preference != null) {
            String word = preference.getString(key, "");
            String[] wordsSplit = word.split(";");
            words = ArrayUtils.removeItem(wordsSplit, "");
        }
        return words;
    }
}
