package com.draretra.bonfire.screen;

import com.badlogic.gdx.f.a.b.l;
import com.badlogic.gdx.m;

/**
 * Button that turns off a gesture dialog for good by storing false under its preference key.
 */
public class NoShowButton extends l {

    private m preferences;

    private String preferenceKey;

    public NoShowButton(String text, l.a_2 style,
                m preferences, String preferenceKey) {
        super(text, style);
        this.preferences = preferences;
        this.preferenceKey = preferenceKey;
        a(new com.badlogic.gdx.f.a.c.d() {
            @Override
            public void b(com.badlogic.gdx.f.a.f event, float x, float y) {
                super.b(event, x, y);
                // flush persists the value, so the dialog stays off on the next start.
                NoShowButton.this.preferences.putBoolean(getPreferenceKey(), false);
                NoShowButton.this.preferences.flush();
            }
        });
    }

    public String getPreferenceKey() {
        return this.preferenceKey;
    }
}
