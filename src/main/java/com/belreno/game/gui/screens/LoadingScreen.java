/*
 * Shows a background and a centered "Loading: N%" text while assets load, then walks the game
 * through startup in response to notifications. The sequence is: asset progress notifications
 * update the text, and cmd_assets_complete leads to the policy check. An accepted policy (or
 * cmd_policy) starts GameProxy init, and GameProxyInit picks a login path. PlayerProxyLogin then
 * fetches localized strings, and completeLoading registers the game proxies and mediators before
 * requesting the home screen. Hiding the screen disposes its texture and font and clears its
 * fields, so it is used once.
 */
package com.belreno.game.gui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Scaling;
import com.belreno.api.ApiProxy;
import com.belreno.game.gui.dialog.PolicyShortDialog;
import com.belreno.game.mvc.GameFacade;
import com.belreno.game.mvc.mediator.AbstractScreenMediator;
import com.belreno.game.mvc.mediator.AutoApiMediator;
import com.belreno.game.mvc.mediator.GameMediator;
import com.belreno.game.mvc.proxy.GameProxy;
import com.belreno.game.mvc.proxy.InventoryProxy;
import com.belreno.game.mvc.proxy.PlatformProxy;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.game.mvc.proxy.PveProxy;
import com.belreno.game.mvc.proxy.PvpProxy;
import com.belreno.game.mvc.proxy.QuestProxy;
import com.belreno.game.mvc.proxy.SettingsProxy;
import com.belreno.game.mvc.proxy.SoundProxy;
import com.belreno.game.mvc.proxy.TrainingProxy;
import com.belreno.game.mvc.proxy.TrialProxy;
import com.belreno.game.mvc.proxy.TutorialProxy;
import com.belreno.game.mvc.vo.PolicyVo;
import com.drataro.inflater.WidgetInflater;
import com.drataro.utils.Trace;

public class LoadingScreen extends AbstractScreenMediator {
    /**
     * Pixel width of the current progress text, cached so render can center it without measuring
     * each frame.
     */
    private float glyphWidth = 0;
    private Image bg;
    /**
     * Once-only flag so GameProxy.init runs at most once, whether initGame is reached from
     * showPolicy or from cmd_policy.
     */
    private boolean gameInitStart = false;
    private GlyphLayout glyphLayout;
    private BitmapFont font;
    private StringBuilder stringBuilder;
    /**
     * Starts at -1 so the first progress value, even 0, always builds the text.
     */
    private int prevProgress = -1;
    private PolicyVo policy;

    /**
     * Preferences key holding the version of the strings cached from the server; it is sent back
     * with the next request.
     */
    private static final String STRINGS_VERSION = "strings_version";

    public LoadingScreen(Stage stage) {
        super(stage);

        bg = new Image(new Texture(Gdx.files.internal("loader/bg.jpg")));
        bg.setScaling(Scaling.fill);

        glyphLayout = new GlyphLayout();
        stringBuilder = new StringBuilder();

        // Builds the glyph set from printable ASCII (0x20 to 0x7E) plus the Cyrillic range U+0400
        // to U+044F. Only these characters are generated for the font.
        String chars = "";
        for (int i = 0x20; i < 127; ++i) {
            chars += (char) i;
        }
        for (int i = 0x0400; i < 0x450; ++i) {
            chars += (char) i;
        }

        // The generator is only needed to build the font, so it is disposed right after
        // generateFont.
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("skin/common/timesbi.ttf"));
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameter.mono = false;
        parameter.gamma = 0.75f;
        parameter.genMipMaps = true;
        parameter.minFilter = Texture.TextureFilter.MipMapLinearNearest;
        parameter.magFilter = Texture.TextureFilter.Linear;
        parameter.borderStraight = false;
        parameter.renderCount = 2;
        parameter.characters = chars;
        parameter.size = 48;
        parameter.color = Color.WHITE;
        parameter.borderColor = Color.BLACK;
        parameter.borderWidth = 2;
        font = generator.generateFont(parameter);
        generator.dispose();
    }

    @Override
    public void handleNotification(final String notificationName, Object body, String type) {

        switch (notificationName) {
            case "cmd_assets_start":
            case "cmd_assets_update":
                // getProgress is scaled to a truncated whole percent, for example 0.456 becomes
                // 45. The text is laid out again only when that percent changes.
                int progress = (int) (assets.getProgress() * 100);
                if (prevProgress != progress) {
                    prevProgress = progress;
                    stringBuilder.setLength(0);
                    stringBuilder.append("Loading: ").append(progress + "%");
                    glyphLayout.setText(font, stringBuilder.toString());
                    // Stored for centering in render: with a stage width of 800 and a text width
                    // of 300, the text is drawn at x = 250.
                    glyphWidth = glyphLayout.width;
                }
                break;
            case "cmd_assets_complete":
                showPolicy();
                break;
            case "PlayerProxyLogin":
                loadStrings();
                break;

            case "cmd_policy":
                initGame();
                break;
            case "GameProxyInit":
                // Loads the stored player state first, because isNew and isGuest are read from it.
                // A created account signs in through the platform. Otherwise a new player gets a
                // guest entry, a guest tries login, and anyone else signs in through the platform.
                PlayerProxy playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
                PlatformProxy platformProxy = (PlatformProxy) facade.retrieveProxy("PlatformProxy");
                playerProxy.load();

                if (GameFacade.getInstance().getAccountCreated()) {
                    platformProxy.signInPlayer();
                } else {
                    if (playerProxy.isNew) {
                        // новый игрок, нужно сделать гостевой вход
                        playerProxy.guest();
                    } else if (playerProxy.isGuest) {
                        // гостевой - пробуем залогинится
                        playerProxy.login();
                    } else {
                        // пробуем залогинится в гугл
                        platformProxy.signInPlayer();
                    }
                }
                break;
        }
    }

    @Override
    public void show() {
        super.show();

        stage.addActor(bg);
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);

        bg.setSize(stage.getWidth(), stage.getHeight());
    }

    @Override
    public void hide() {
        super.hide();

        // Disposal happens on hide, so this screen is not meant to be shown again.
        dispose();
    }

    @Override
    public void render(float delta) {
        super.render(delta);

        stage.getBatch().begin();
        // Drawn 10 units below the top edge. Until the first progress notification the builder is
        // empty, so nothing is visible.
        font.draw(stage.getBatch(), stringBuilder, (stage.getWidth() - glyphWidth) / 2, stage.getHeight() - 10);
        stage.getBatch().end();
    }

    @Override
    public void dispose() {
        super.dispose();

        // The null check makes disposal run only once. A later call, such as dispose after hide,
        // only reaches super.dispose.
        if (stage != null) {
            stage.getRoot().removeActor(bg);
            stage = null;
            assets = null;
            ((TextureRegionDrawable) bg.getDrawable()).getRegion().getTexture().dispose();
            bg = null;
            font.dispose();
            font = null;
            glyphLayout = null;
            stringBuilder = null;
        }
    }

    @Override
    public String[] listNotificationInterests() {
        // Every name handled in handleNotification's switch must appear here, or that branch never
        // runs.
        return new String[]{"cmd_assets_start", "cmd_assets_update", "cmd_assets_complete",
                "PlayerProxyLogin",
                "GameProxyInit",
                "cmd_policy",
        };
    }

    @Override
    public void onRegister() {

    }

    @Override
    public void onRemove() {

    }

    private void showPolicy() {
        // Kept in a field because initGame checks acceptance again when cmd_policy arrives.
        policy = new PolicyVo();

        if (!policy.getIsAccepted()) {
            new PolicyShortDialog().show(stage);
        } else {
            initGame();
        }
    }

    private void initGame() {
        // инициализирует игрока и начинаем игру
        Trace.debug(this, "initGame()");

        // The acceptance check comes before the once-only flag, so a call made while the policy is
        // not accepted does not use up the flag.
        if (!policy.getIsAccepted()) return;

        if (gameInitStart) return;
        gameInitStart = true;

        Trace.debug(this, "initGame()");
        GameProxy proxy = (GameProxy) facade.retrieveProxy("GameProxy");
        proxy.init();
    }

    private void loadStrings() {
        Trace.debug(this, "loadStrings()");

        final SettingsProxy settings = (SettingsProxy) facade.retrieveProxy("SettingsProxy");
        final WidgetInflater inflater = WidgetInflater.getInstance();
        // The preferences file is named after this class's canonical name.
        final Preferences prefs = Gdx.app.getPreferences(getClass().getCanonicalName());

        // Defaults to 0 when no strings version has been stored yet.
        final int stringsVersion = prefs.getInteger(STRINGS_VERSION, 0);
        final JsonValue stringsCache = settings.getStrings();

        final ApiProxy apiProxy = (ApiProxy) facade.retrieveProxy("ApiProxy");
        // Sends the cached version, the language and a flag that is true when no strings are
        // cached. A reply with "strings" replaces the cache, and the stored version keeps its old
        // value if the reply lacks "version".
        apiProxy.appStrings(new ApiProxy.ResponseListener() {
            @Override
            public void success(JsonValue json) {
                JsonValue stringsJson = json.get("strings");
                if (stringsJson != null) {
                    prefs.putInteger(STRINGS_VERSION, json.getInt("version", stringsVersion)).flush();
                    settings.saveStrings(stringsJson);
                } else {
                    // сервер не прислал строки - берем из кэша
                    stringsJson = stringsCache;
                }

                // Local base strings for the current language are registered first, then each
                // server or cached entry, read from its "id" and "value" fields.
                loadLocalStrings(inflater, "strings/basic_strings.json", settings.getLang());
                for (JsonValue smallJson = stringsJson.child; smallJson != null; smallJson = smallJson.next) {
                    inflater.registerString(smallJson.getString("id"), smallJson.getString("value"));
                }

                // Runs only after the strings are registered, so screens built from this point on
                // can look them up.
                completeLoading();
            }
        }, stringsVersion, settings.getLang(), (stringsCache == null));
    }

    private void completeLoading() {
        Trace.debug(this, "completeLoading()");

        // The PvE and PvP proxies are registered only now, after login and strings, rather than at
        // startup.
        facade.registerProxy(new PveProxy());
        facade.registerProxy(new PvpProxy());

        // и корректируем прогресс туториала
        final TutorialProxy tutorialProxy = new TutorialProxy();
        facade.registerProxy(tutorialProxy);
        PlayerProxy playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
        // Progress 1 resets the tutorial, and 6 or more marks it as already seen. Values 2 to 5
        // leave the tutorial state unchanged.
        if (playerProxy.progress == 1) {
            tutorialProxy.reset();
        } else if (playerProxy.progress >= 6) {
            // игрок прошел туториал
            tutorialProxy.markShown();
        }

        // квесты
        facade.registerProxy(new QuestProxy());
        // Тренировочная зона
        facade.registerProxy(new TrainingProxy());
        // Зона испытаний
        facade.registerProxy(new TrialProxy());

        SoundProxy soundProxy = (SoundProxy) facade.retrieveProxy("SoundProxy");
        soundProxy.playMainMusic();

        // Mediators are registered after the proxies above, so they can retrieve those proxies
        // when they start.
        facade.registerMediator(new AutoApiMediator());
        facade.registerMediator(new GameMediator());

        InventoryProxy inventoryProxy = (InventoryProxy) facade.retrieveProxy("InventoryProxy");
        inventoryProxy.load();

        if (GameFacade.getInstance().getAccountCreated()) {
            // включаем постоянную регистрацию токена
            PlatformProxy platformProxy = (PlatformProxy) facade.retrieveProxy("PlatformProxy");
            // Token registration starts only for accounts already created, matching the platform
            // sign-in branch in GameProxyInit.
            platformProxy.startReceiveNotificationToken();
        }

        // The last step asks for the home screen, which leads to this screen being hidden and
        // disposed.
        sendNotification("cmd_screen_home");
    }

    private void loadLocalStrings(WidgetInflater inflater, String filename, String language) {

        JsonReader jsonReader = new JsonReader();
        FileHandle jsonFile = Gdx.files.internal(filename);
        JsonValue root = jsonReader.parse(jsonFile);

        // Each top-level key is a string id whose object holds one value per language. A missing
        // language registers an empty string: with {"ok": {"en": "OK"}} and language "ru", "ok"
        // maps to "".
        for (JsonValue groupWidgets = root.child; groupWidgets != null; groupWidgets = groupWidgets.next) {
            String key = groupWidgets.name;

            String value = groupWidgets.getString(language, "");
            inflater.registerString(key, value);
        }
    }

}
