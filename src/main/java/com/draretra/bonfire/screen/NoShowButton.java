/*
 * A text button that, when clicked, stores false under its preference key and flushes the
 * preferences, so the choice lasts beyond this run. MainScreen's gesture dialogs read that key to
 * decide whether to create or show themselves.
 */
package com.draretra.bonfire.screen;

import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.Preferences;

public class NoShowButton extends TextButton {

    private Preferences preferences;

    private String preferenceKey;

    public NoShowButton(String text, TextButton.TextButtonStyle style,
                Preferences preferences, String preferenceKey) {
        super(text, style);
        this.preferences = preferences;
        this.preferenceKey = preferenceKey;
        addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                NoShowButton.this.preferences.putBoolean(getPreferenceKey(), false);
                // flush writes the preferences to storage at once instead of waiting for a later
                // save.
                NoShowButton.this.preferences.flush();
            }
        });
    }

    public String getPreferenceKey() {
        return this.preferenceKey;
    }
}
