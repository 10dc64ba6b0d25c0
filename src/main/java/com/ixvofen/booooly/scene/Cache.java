/*
 * Places a 0.1 by 0.1 sprite at the origin for each of five textures on the scene's intro, UI and
 * effect layers, and later removes them again. The sprites live in static fields, so cacheOn and
 * cacheOff act on one shared set, and cacheOff expects the whole set that cacheOn creates.
 */
package com.ixvofen.booooly.scene;

import com.ixvofen.booooly.common.Common;
import com.ixvofen.booooly.common.Textures;
import com.telrora.rokon.Scene;
import com.telrora.rokon.Sprite;

public class Cache {
    private static Sprite _bgIntroCache;
    protected static Sprite _bgMissionCache;
    protected static Sprite _explosionCache;
    protected static Sprite _levelCache;
    protected static Sprite _startCache;

    public static void cacheOn(Scene scene) {
        _bgIntroCache = new Sprite(0.0f, 0.0f, 0.1f, 0.1f);
        _bgIntroCache.setTexture(Textures.bg_intro);
        scene.add(Common.INTRO_LAYER, _bgIntroCache);

        _startCache = new Sprite(0.0f, 0.0f, 0.1f, 0.1f);
        _startCache.setTexture(Textures.text_start);
        scene.add(Common.UI_LAYER, _startCache);

        _levelCache = new Sprite(0.0f, 0.0f, 0.1f, 0.1f);
        _levelCache.setTexture(Textures.text_level);
        scene.add(Common.UI_LAYER, _levelCache);

        _bgMissionCache = new Sprite(0.0f, 0.0f, 0.1f, 0.1f);
        _bgMissionCache.setTexture(Textures.box_bonus_mission);
        scene.add(Common.UI_LAYER, _bgMissionCache);

        _explosionCache = new Sprite(0.0f, 0.0f, 0.1f, 0.1f);
        _explosionCache.setTexture(Textures.effect_explosion_1);
        scene.add(Common.EFFECT_LAYER, _explosionCache);
        _explosionCache.setTextureTile(29);
    }

    public static void cacheOff() {
        // Only the intro sprite is tested, since cacheOn sets all five together; before any
        // cacheOn, or on a second cacheOff, nothing happens.
        if (_bgIntroCache != null) {
            _bgIntroCache.remove();
            _bgIntroCache = null;

            _startCache.remove();
            _startCache = null;

            _levelCache.remove();
            _levelCache = null;

            _bgMissionCache.remove();
            _bgMissionCache = null;

            _explosionCache.remove();
            _explosionCache = null;
        }
    }

}
