/*
 * Holds every game texture and texture atlas in static fields, grouped into atlases that each
 * screen builds and drops through matching load and unload methods. Each load method creates a new
 * atlas, inserts textures while assigning each to its field, and then calls complete, so a field
 * is only usable after the load call for its group. Each unload method calls setUnloaded on the
 * atlas stored by the matching load, and fails if called before it because the field is still
 * null. The purchase popup atlas is different: it is built only once, with images chosen by the
 * device language.
 */
package com.ixvofen.booooly.common;

import android.content.Context;

import com.telrora.rokon.Texture;
import com.telrora.rokon.TextureAtlas;

public class Textures { 
    
    public static Texture bg_loading = null;
    public static Texture booooly_title = null;
    public static Texture All = null;
    public static Texture bg_intro = null;
    public static Texture more_level = null;
    public static Texture speaker_off = null;
    public static Texture speaker_on = null;
    public static Texture bg_game = null;
    public static Texture joint_line = null;
    public static Texture Banner = null;
    
    public static Texture menu_bg = null;
    public static Texture menu_first_btn = null;
    public static Texture menu_continue_btn = null;
    public static Texture menu_pause_btn = null;
    
    
    public static Texture game_over = null;
    public static Texture game_over_btn = null;
    
    public static Texture number_level_0 = null;
    public static Texture number_level_1 = null;
    public static Texture number_level_2_9 = null;
    public static Texture number_level_par = null;
    public static Texture number_level_plus_mul = null;
    public static Texture number_level_2_0 = null;
    public static Texture number_level_2_1 = null;
    public static Texture number_level_2_2_9 = null;
    public static Texture number_level_2_par = null;
    public static Texture number_level_2_plus_mul = null;
    
    public static Texture number_score_0 = null;
    public static Texture number_score_1 = null;
    public static Texture number_score_2_9 = null;
    public static Texture number_score_par = null;
    public static Texture number_score_plus_mul = null;
    
    public static Texture number_mission_0 = null;
    public static Texture number_mission_1 = null;
    public static Texture number_mission_2_9 = null;
    public static Texture number_mission_par = null;
    public static Texture number_mission_plus_mul = null;
    public static Texture number_mission_2_0 = null;
    public static Texture number_mission_2_1 = null;
    public static Texture number_mission_2_2_9 = null;
    public static Texture number_mission_2_par = null;
    public static Texture number_mission_2_plus_mul = null;
    
    public static Texture number_pop_0 = null;
    public static Texture number_pop_1 = null;
    public static Texture number_pop_2_9 = null;
    public static Texture number_pop_par = null;
    public static Texture number_pop_plus_mul = null;
    

    public static Texture text_start = null;
    public static Texture text_level = null;
    public static Texture text_booooly = null;
    public static Texture text_levelUp = null;
    public static Texture text_booooly_2 = null;
    public static Texture text_booooly_3 = null;
    
    public static Texture balls_12 = null;
    public static Texture balls_20 = null;
    
    public static Texture box_bonus_mission = null;
    public static Texture text_bonus = null;
    public static Texture text_mission = null;
    public static Texture text_complete = null;
    
    public static Texture ball_1 = null;
    public static Texture ball_2 = null;
    public static Texture ball_3 = null;
    public static Texture ball_4 = null;
    public static Texture ball_5 = null;
    public static Texture ball_6 = null;
    public static Texture ball_7 = null;
    public static Texture ball_8 = null;
    public static Texture ball_black = null;
    public static Texture ball_bomb = null;
    public static Texture ball_cast = null;
    
    public static Texture life = null;
    
    public static Texture effect_explosion_1 = null;
    
    public static TextureAtlas atlas_loading = null;
    public static TextureAtlas atlas_intro = null;
    public static TextureAtlas atlas_menu = null;
    public static TextureAtlas atlas_gameOver  = null;
    public static TextureAtlas atlas_textNumber = null;
    public static TextureAtlas atlas_textBox = null;
    public static TextureAtlas atlas = null;
    public static TextureAtlas atlas_effect = null;
    
    /**
     * Builds the loading-screen atlas; it must come before unloadLoading, which reads
     * atlas_loading.
     */
    public static void loadLoading() {
        atlas_loading = new TextureAtlas();
        atlas_loading.insert(bg_loading = new Texture("bg_loading.png"));
        atlas_loading.insert(All = new Texture("all.png"));
        atlas_loading.insert(booooly_title = new Texture("booooly_title.png"));
        // complete is called after all inserts, as in every load method here, so it sees the whole
        // set of textures.
        atlas_loading.complete();   
    }
    
    /**
     * setUnloaded leaves the field and its Texture objects assigned; a later loadLoading replaces
     * them with new ones.
     */
    public static void unloadLoading() {
            atlas_loading.setUnloaded();
    }
    
    /**
     * Builds the two gameplay atlases: atlas holds the board background, the ball images and the
     * joint line, and atlas_effect holds the explosion and the text_booooly image. None of the
     * unload methods here touches either atlas.
     */
    public static void load() {
        atlas = new TextureAtlas();
        // The background file name comes from Common.BG_GAME instead of a literal.
        atlas.insert(bg_game = new Texture(Common.BG_GAME));
        // Balls 1 to 8 all pass 3 and 4; black, bomb and cast pass their own pairs (3 and 3, 2 and
        // 2, 10 and 7).
        atlas.insert(ball_1 = new Texture("ball_1.png", 3, 4));
        atlas.insert(ball_2 = new Texture("ball_2.png", 3, 4));
        atlas.insert(ball_3 = new Texture("ball_3.png", 3, 4));
        atlas.insert(ball_4 = new Texture("ball_4.png", 3, 4));
        atlas.insert(ball_5 = new Texture("ball_5.png", 3, 4));
        atlas.insert(ball_6 = new Texture("ball_6.png", 3, 4));
        atlas.insert(ball_7 = new Texture("ball_7.png", 3, 4));
        atlas.insert(ball_8 = new Texture("ball_8.png", 3, 4));
        atlas.insert(ball_black = new Texture("ball_black.png", 3, 3));
        atlas.insert(ball_bomb = new Texture("ball_bomb.png", 2, 2));
        atlas.insert(ball_cast = new Texture("ball_cast.png", 10, 7));
        atlas.insert(joint_line = new Texture("joint_line.png"));
        atlas.complete();

        atlas_effect = new TextureAtlas();
        atlas_effect.insert(effect_explosion_1 = new Texture("effect_explosion_1.png", 6, 5));
        atlas_effect.insert(text_booooly = new Texture("text_booooly.png"));
        atlas_effect.complete();
    }

    
    /**
     * Builds the intro atlas with the background, the more_level image and both speaker states, so
     * either speaker texture can be shown without a reload.
     */
    public static void loadIntro() {
        atlas_intro = new TextureAtlas();
        atlas_intro.insert(bg_intro = new Texture("bg_intro.png"));
        atlas_intro.insert(more_level = new Texture("more_level.png"));
        atlas_intro.insert(speaker_off = new Texture("speaker_off.png"));
        atlas_intro.insert(speaker_on = new Texture("speaker_on.png"));
        
        atlas_intro.complete(); 
    }
    
    public static void unloadIntro() {
            atlas_intro.setUnloaded();
    }
    
    /**
     * Stores the menu atlas in atlas_intro and replaces any intro atlas reference held there;
     * unloadMenu and unloadIntro then both act on whichever of the two atlases was built last.
     */
    public static void loadMenu() {

        atlas_intro = new TextureAtlas();
        atlas_intro.insert(menu_bg = new Texture("menu_bg.png"));
        atlas_intro.insert(menu_first_btn = new Texture("menu_first_btn.png", 2, 3));
        atlas_intro.insert(menu_continue_btn = new Texture("menu_continue_btn.png", 2, 4));
        atlas_intro.insert(menu_pause_btn = new Texture("menu_pause_btn.png", 2, 3));
        atlas_intro.insert(Banner = new Texture("banner.png", 1, 2));
        atlas_intro.complete(); 
    }
    
    public static void unloadMenu() {
        atlas_intro.setUnloaded();
    }
    
    

    /**
     * Builds the game-over atlas with its image and button; unloadGameOver needs this to have run
     * first.
     */
    public static void loadGameOver() {

        atlas_gameOver = new TextureAtlas();
        atlas_gameOver.insert(game_over = new Texture("game_over.png"));
        atlas_gameOver.insert(game_over_btn = new Texture("game_over_btn.png", 2, 2));
        atlas_gameOver.complete();  
    }
    
    public static void unloadGameOver() {
            atlas_gameOver.setUnloaded();
    }
    

    /**
     * The atlas field also serves as the built-once flag that loadPurchasePopupTextures checks.
     */
    public static TextureAtlas purchasePopupAtlas = null;
    public static Texture purchasePopupTexture = null;
    public static Texture purchaseButtonTexture = null;
    public static Texture okButtonTexture = null;
    public static Texture purchaseButtonClickedTexture= null;
    public static Texture okButtonClickedTexture= null;
    public static Texture purchaseCloseButtonTexture= null;

    /**
     * Needs a non-null context to read the current locale.
     */
    public static void loadPurchasePopupTextures( Context context ) {
    
        // Once built, the atlas is kept: a later call, including one after unloadPurchasePopup,
        // inserts nothing and keeps the images chosen the first time, even if the language has
        // changed since.
        if (purchasePopupAtlas == null) {
            purchasePopupAtlas = new TextureAtlas();
            
            String strLang = context.getResources().getConfiguration().locale.getLanguage();
            // A null language is treated as empty so the equals call below cannot throw; it then
            // falls through to the English images.
            if ( strLang == null ) strLang = "";
            
            // Korean ("ko") picks the _kr popup and buy button images, and every other language
            // picks the _en ones; for example, a French device gets buy_full_en.png.
            if (strLang.equals("ko")) {
                purchasePopupAtlas.insert(purchasePopupTexture = new Texture("buy_full_kr.png"));         
                purchasePopupAtlas.insert(purchaseButtonTexture = new Texture("buy_button_kr.png"));              
                purchasePopupAtlas.insert(purchaseButtonClickedTexture = new Texture("buy_button_clicked_kr.png"));
            } else {
                purchasePopupAtlas.insert(purchasePopupTexture = new Texture("buy_full_en.png"));         
                purchasePopupAtlas.insert(purchaseButtonTexture = new Texture("buy_button_en.png"));              
                purchasePopupAtlas.insert(purchaseButtonClickedTexture = new Texture("buy_button_clicked_en.png"));
            }
            
            // The close button image is the same for every language.
            purchasePopupAtlas.insert(purchaseCloseButtonTexture = new Texture("close_button.png"));
            purchasePopupAtlas.complete();
        }
    }

    /**
     * Must follow loadPurchasePopupTextures, since purchasePopupAtlas is null before it.
     */
    public static void unloadPurchasePopup() {
            purchasePopupAtlas.setUnloaded();
    }
    

    /**
     * Builds two atlases: atlas_textNumber with every digit and symbol set, the caption texts, the
     * ball counters and the life icon, and atlas_textBox with the bonus and mission box alone.
     */
    public static void loadTextNumber() {
        
        atlas_textNumber = new TextureAtlas();
        
        // Each of the six number styles loads the same five images from its own folder: 0, 1, a
        // 2_9 image passed 8 and 1, and par and plus_mul images each passed 2 and 1.
        atlas_textNumber.insert(number_level_0 = new Texture("text_number/number_level/0.png"));
        atlas_textNumber.insert(number_level_1 = new Texture("text_number/number_level/1.png"));
        atlas_textNumber.insert(number_level_2_9 = new Texture("text_number/number_level/2_9.png", 8, 1));
        atlas_textNumber.insert(number_level_par = new Texture("text_number/number_level/par.png", 2, 1));
        atlas_textNumber.insert(number_level_plus_mul = new Texture("text_number/number_level/plus_mul.png", 2, 1));
        
        atlas_textNumber.insert(number_level_2_0 = new Texture("text_number/number_level_2/0.png"));
        atlas_textNumber.insert(number_level_2_1 = new Texture("text_number/number_level_2/1.png"));
        atlas_textNumber.insert(number_level_2_2_9 = new Texture("text_number/number_level_2/2_9.png", 8, 1));
        atlas_textNumber.insert(number_level_2_par = new Texture("text_number/number_level_2/par.png", 2, 1));
        atlas_textNumber.insert(number_level_2_plus_mul = new Texture("text_number/number_level_2/plus_mul.png", 2, 1));
        
        atlas_textNumber.insert(number_score_0 = new Texture("text_number/number_score/0.png"));
        atlas_textNumber.insert(number_score_1 = new Texture("text_number/number_score/1.png"));
        atlas_textNumber.insert(number_score_2_9 = new Texture("text_number/number_score/2_9.png", 8, 1));
        atlas_textNumber.insert(number_score_par = new Texture("text_number/number_score/par.png", 2, 1));
        atlas_textNumber.insert(number_score_plus_mul = new Texture("text_number/number_score/plus_mul.png", 2, 1));
        
        atlas_textNumber.insert(number_mission_0 = new Texture("text_number/number_mission/0.png"));
        atlas_textNumber.insert(number_mission_1 = new Texture("text_number/number_mission/1.png"));
        atlas_textNumber.insert(number_mission_2_9 = new Texture("text_number/number_mission/2_9.png", 8, 1));
        atlas_textNumber.insert(number_mission_par = new Texture("text_number/number_mission/par.png", 2, 1));
        atlas_textNumber.insert(number_mission_plus_mul = new Texture("text_number/number_mission/plus_mul.png", 2, 1));
        atlas_textNumber.insert(number_mission_2_0 = new Texture("text_number/number_mission_2/0.png"));
        atlas_textNumber.insert(number_mission_2_1 = new Texture("text_number/number_mission_2/1.png"));
        atlas_textNumber.insert(number_mission_2_2_9 = new Texture("text_number/number_mission_2/2_9.png", 8, 1));
        atlas_textNumber.insert(number_mission_2_par = new Texture("text_number/number_mission_2/par.png", 2, 1));
        atlas_textNumber.insert(number_mission_2_plus_mul = new Texture("text_number/number_mission_2/plus_mul.png", 2, 1));
        
        atlas_textNumber.insert(number_pop_0 = new Texture("text_number/number_pop/0.png"));
        atlas_textNumber.insert(number_pop_1 = new Texture("text_number/number_pop/1.png"));
        atlas_textNumber.insert(number_pop_2_9 = new Texture("text_number/number_pop/2_9.png", 8, 1));
        atlas_textNumber.insert(number_pop_par = new Texture("text_number/number_pop/par.png", 2, 1));
        atlas_textNumber.insert(number_pop_plus_mul = new Texture("text_number/number_pop/plus_mul.png", 2, 1));
        
        atlas_textNumber.insert(text_start = new Texture("text_number/text/start.png"));
        atlas_textNumber.insert(text_level = new Texture("text_number/text/level.png"));
        // text_booooly_2 and text_booooly_3 load here, while text_booooly itself belongs to
        // atlas_effect from load.
        atlas_textNumber.insert(text_booooly_3 = new Texture("text_number/text/booooly_3.png"));
        
        atlas_textNumber.insert(text_levelUp = new Texture("text_number/text/levelup.png"));
        atlas_textNumber.insert(text_booooly_2 = new Texture("text_number/text/booooly_2.png"));
        atlas_textNumber.insert(text_bonus = new Texture("text_number/text/bonus.png"));
        atlas_textNumber.insert(text_mission = new Texture("text_number/text/mission.png"));
        atlas_textNumber.insert(text_complete = new Texture("text_number/text/complete.png"));
        
        atlas_textNumber.insert(balls_12 = new Texture("text_number/balls_12.png", 3, 3));
        atlas_textNumber.insert(balls_20 = new Texture("text_number/balls_20.png", 3, 3));
        
        // The life icon is read from the asset root, not the text_number folder, but it loads and
        // unloads with this atlas.
        atlas_textNumber.insert(life = new Texture("life.png"));
        
        atlas_textNumber.complete();
        
        // The box goes into its own atlas, built after atlas_textNumber is completed.
        atlas_textBox = new TextureAtlas();
        atlas_textBox.insert(box_bonus_mission = new Texture("box_bonus_mission.png"));
        atlas_textBox.complete();
    }


    /**
     * Unloads both atlases built by loadTextNumber, so that call must come first; calling
     * loadTextNumber again creates new atlases and new Texture objects for every field.
     */
    public static void unloadTextNumber() {
        atlas_textNumber.setUnloaded();
        
        atlas_textBox.setUnloaded();
    }
    
    
}
