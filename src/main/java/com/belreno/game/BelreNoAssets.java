/*
 * Asset holder that queues the game's textures at construction, then in initSkin registers them
 * and a set of generated fonts into one scene2d Skin. The skin is read from uiskin.json in the
 * constructor, so its built-in styles and drawables exist before initSkin runs. initSkin fetches
 * each texture with get, using the same path that the constructor passed to load. So it should run
 * only once those textures can be returned. initFonts runs last; it reads the skin's default
 * TextFieldStyle before replacing it.
 */
package com.belreno.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.drataro.inflater.AbstractSkinnedAssets;

public class BelreNoAssets extends AbstractSkinnedAssets {
    /**
     * Guards initSkin so textures and fonts are registered at most once.
     */
    private boolean initialized = false;
    private Skin skin;

    public BelreNoAssets() {
        super();

        // Read directly rather than queued, so getSkin returns usable styles even before initSkin.
        skin = new Skin(Gdx.files.internal("skin/common/uiskin.json"));

        // Each path queued here must match the path that initSkin passes to get.
        load("test/avatar_man.png", Texture.class);
        load("test/avatar_woman.png", Texture.class);

        load("img/brown_bg.png", Texture.class);
        load("img/chat_top_bg.png", Texture.class);
        load("img/home_back_1.png", Texture.class);
        load("img/home_back_2.png", Texture.class);
        load("img/home_back_3.png", Texture.class);
        load("img/home_back_4.png", Texture.class);
        load("img/lent_defeat.png", Texture.class);
        load("img/lent_tiled_y.png", Texture.class);
        load("img/lent_victory.png", Texture.class);
        load("img/smoke_bg.png", Texture.class);
        load("img/threads.jpg", Texture.class);
        load("img/book_center.png", Texture.class);
        load("img/book_border.png", Texture.class);
        load("img/mail.png", Texture.class);
        load("img/top.png", Texture.class);
        load("img/training.png", Texture.class);
        load("img/planet_lens.png", Texture.class);
        load("img/tower_end.png", Texture.class);
        load("img/tower_level.png", Texture.class);
        load("img/tower_start.png", Texture.class);
        load("img/backstop.png", Texture.class);
        load("img/backstop_right.png", Texture.class);
    }

    @Override
    public Skin getSkin() {
        return skin;
    }

    public void initSkin() {
        if (initialized)
            return;

        initialized = true;

        // Skin names mostly follow the file name without folder and extension, but top.png is
        // registered as top_playr, so lookups must use that name.
        skin.add("avatar_man", get("test/avatar_man.png"), Texture.class);
        skin.add("avatar_woman", get("test/avatar_woman.png"), Texture.class);

        skin.add("brown_bg", get("img/brown_bg.png", Texture.class), Texture.class);
        skin.add("chat_top_bg", get("img/chat_top_bg.png", Texture.class), Texture.class);
        skin.add("home_back_1", get("img/home_back_1.png"), Texture.class);
        skin.add("home_back_2", get("img/home_back_2.png"), Texture.class);
        skin.add("home_back_3", get("img/home_back_3.png"), Texture.class);
        skin.add("home_back_4", get("img/home_back_4.png"), Texture.class);
        skin.add("lent_defeat", get("img/lent_defeat.png"), Texture.class);
        skin.add("mail", get("img/mail.png", Texture.class), Texture.class);
        skin.add("top_playr", get("img/top.png", Texture.class), Texture.class);
        skin.add("training", get("img/training.png", Texture.class), Texture.class);
        skin.add("planet_lens", get("img/planet_lens.png", Texture.class), Texture.class);

        // Without a class argument, Skin registers the texture under its runtime class.
        skin.add("lent_tiled_y", get("img/lent_tiled_y.png"));
        skin.add("lent_victory", get("img/lent_victory.png"), Texture.class);
        skin.add("smoke_bg", get("img/smoke_bg.png", Texture.class), Texture.class);
        skin.add("book_center", get("img/book_center.png", Texture.class), Texture.class);
        skin.add("book_border", get("img/book_border.png", Texture.class), Texture.class);

        skin.add("tower_end", get("img/tower_end.png", Texture.class), Texture.class);
        skin.add("tower_level", get("img/tower_level.png", Texture.class), Texture.class);
        skin.add("tower_start", get("img/tower_start.png", Texture.class), Texture.class);

        skin.add("backstop", get("img/backstop.png", Texture.class), Texture.class);
        skin.add("backstop_right", get("img/backstop_right.png", Texture.class), Texture.class);

        // Fonts come last; initFonts pulls drawables such as default-rect from the skin.
        initFonts();
    }

    private void initFonts() {
        // Captured before the default TextFieldStyle is overwritten at the end. This way the
        // middle, small and large field styles reuse the original cursor and selection drawables.
        TextField.TextFieldStyle style = skin.get("default", TextField.TextFieldStyle.class);
        
        String str = "";
        
        // Printable ASCII, codes 32 to 126: 95 characters.
        for (int c = 32; c < 127; c++)
            str += (char)c;

        // Code points 1024 to 1103 (U+0400 to U+044F), the basic Cyrillic block, add 80
        // characters; with the four arrows below, the glyph set holds 179 characters.
        for (int c = 1024; c < 1104; c++)
            str += (char)c;

        str += Character.toString('►');
        str += Character.toString('◄');
        str += Character.toString('▼');
        str += Character.toString('▲');

        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("skin/common/timesbi.ttf"));
        // One parameter object is reused for every size. Only the fields set again before each
        // generateFont change, so color, border color, filters and the glyph set carry over.
        FreeTypeFontGenerator.FreeTypeFontParameter param = new FreeTypeFontGenerator.FreeTypeFontParameter();
        param.mono = false;
        param.gamma = 0.75f;
        // Mipmaps with a mipmap min filter keep text readable when it is drawn smaller than its
        // generated size.
        param.genMipMaps = true;
        param.minFilter = Texture.TextureFilter.MipMapLinearNearest;
        param.magFilter = Texture.TextureFilter.Linear;
        param.borderStraight = false;
        param.renderCount = 2;
        param.characters = str;

        param.size = 32;
        param.color = Color.WHITE;
        param.borderColor = Color.BLACK;
        // Only the debug font gets a one-pixel black outline; every later size sets borderWidth
        // back to 0.
        param.borderWidth = 1;
        BitmapFont debugFont = generator.generateFont(param);
        skin.add("font-debug", debugFont);
        skin.add("label-debug", new Label.LabelStyle(debugFont, Color.BLACK));

        param.size = 36;
        param.color = Color.WHITE;
        param.borderWidth = 0;
        BitmapFont middleFont = generator.generateFont(param);
        skin.add("font-middle", middleFont);
        skin.add("label-middle", new Label.LabelStyle(middleFont, Color.BLACK));
        skin.add("text-middle", new TextField.TextFieldStyle(middleFont, Color.BLACK, style.cursor,
                style.selection, null));

        param.size = 34;
        param.borderWidth = 0;
        BitmapFont smallFont = generator.generateFont(param);
        skin.add("font-small", smallFont);
        skin.add("label-small", new Label.LabelStyle(smallFont, Color.BLACK));
        skin.add("text-small", new TextField.TextFieldStyle(smallFont, Color.BLACK, style.cursor,
                style.selection, null));

        param.size = 42;
        param.borderWidth = 0;
        BitmapFont largeFont = generator.generateFont(param);
        skin.add("font-large", largeFont);
        skin.add("label-large", new Label.LabelStyle(largeFont, Color.BLACK));
        // TextFieldStyle takes font, font color, cursor, selection and background in that order,
        // so here default-rect is the cursor and no background is set. getDrawable throws if a
        // name is absent from the skin.
        skin.add("input-chat", new TextField.TextFieldStyle(largeFont, Color.BLACK, skin.getDrawable("default-rect"),
                skin.getDrawable("default-select-selection"), null));
        skin.add("text-large", new TextField.TextFieldStyle(largeFont, Color.BLACK, style.cursor,
                style.selection, null));

        // This 26-pixel font replaces the skin's default font, label style and field style, which
        // widgets use when no style name is given.
        param.size = 26;
        param.borderWidth = 0;
        BitmapFont DEFAULT = generator.generateFont(param);
        skin.add("default", DEFAULT);
        // The default label draws white, unlike the black labels above.
        skin.add("default", new Label.LabelStyle(DEFAULT, Color.WHITE));
        skin.add("default", new TextField.TextFieldStyle(
                DEFAULT, Color.BLACK, skin.getDrawable("default-rect"),
                skin.getDrawable("selection"), skin.getDrawable("chat_input")));

        // Disposed only after the last generateFont; the fonts already generated keep working
        // without it.
        generator.dispose();
    }
}
