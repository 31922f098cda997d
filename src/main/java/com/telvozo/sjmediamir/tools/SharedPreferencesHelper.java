/*
 * Wraps one app-private SharedPreferences file, opened once in the constructor; every typed write
 * opens a new editor, puts one key and applies it, and every read falls back to a default when the
 * key is absent.
 */
package com.telvozo.sjmediamir.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Хранит параметры в значениях в формате ключ-значение. Поддерживаемые типы: String, Boolean, Int, Long. Для каждого
 * типа реализован отдельный метод.
 */
public class SharedPreferencesHelper {

    private static final String PREFERENCES_FILE_NAME = "constructor_preferences";

    private SharedPreferences preferences;
    /**
     * Holds only the editor of the latest write; each write method replaces it before use, so no
     * state carries over between writes.
     */
    private SharedPreferences.Editor editor;

    public SharedPreferencesHelper(Context context) {
        this.preferences = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
    }

    public void writeString(String key, String value) {
        this.editor = this.preferences.edit();
        this.editor.putString(key, value);
        // apply updates the in-memory preferences at once and writes the file in the background,
        // so a read right after sees the new value.
        this.editor.apply();
    }

    public String readString(String key) {
        // Returns null when the key was never written.
        return this.preferences.getString(key, null);
    }

    public void writeBoolean(String key, Boolean value) {
        this.editor = this.preferences.edit();
        this.editor.putBoolean(key, value);
        this.editor.apply();
    }

    public Boolean readBoolean(String key, boolean defValue) {
        return this.preferences.getBoolean(key, defValue);
    }

    public void writeInt(String key, int value) {
        this.editor = this.preferences.edit();
        this.editor.putInt(key, value);
        this.editor.apply();
    }

    public int readInt(String key, int defValue) {
        return this.preferences.getInt(key, defValue);
    }

    /**
     * An absent key reads as 0, the same as a stored 0.
     */
    public int readInt(String key) {
        return readInt(key, 0);
    }

    public void writeLong(String key, long value) {
        this.editor = this.preferences.edit();
        this.editor.putLong(key, value);
        this.editor.apply();
    }

    /**
     * The int default is widened to long and returned when the key is missing.
     */
    public long readLong(String key, int defValue) {
        return this.preferences.getLong(key, defValue);
    }

    public long readLong(String key) {
        return readLong(key, 0);
    }

}
