/*
 * The libGDX Game subclass owns the one Stage, SpriteBatch and ModelBatch that every screen and
 * dialog shares, builds them in create, then starts GameFacade with itself. Each show method
 * builds a fresh screen on that stage and passes it to the overridden setScreen, which can hold
 * the switch behind an asset-loading dialog. Dialog methods overlay the current screen on the same
 * stage. Platform callbacks for sign-in, GPS, location and notification token arrive here and
 * become facade notifications or error dialogs. Each frame render draws the screen, adds debug
 * text and the network indicator, and sends "cmd_update".
 */
package com.belreno.game;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.belreno.api.ApiRequest;
import com.belreno.game.gui.dialog.AssetsProgressDialog;
import com.belreno.game.gui.dialog.IAPDialog;
import com.belreno.game.gui.dialog.InboxDialog;
import com.belreno.game.gui.dialog.MoreEnergyDialog;
import com.belreno.game.gui.dialog.MoreGoldDialog;
import com.belreno.game.gui.dialog.NotificationDialog;
import com.belreno.game.gui.dialog.PlatformInitDialog;
import com.belreno.game.gui.screens.AboutScreen;
import com.belreno.game.gui.screens.ApplyExpScreen;
import com.belreno.game.gui.screens.BattleArenaScreen;
import com.belreno.game.gui.screens.BattleInfoScreen;
import com.belreno.game.gui.screens.BazaarScreen;
import com.belreno.game.gui.screens.BossInfoScreen;
import com.belreno.game.gui.screens.BuildingListScreen;
import com.belreno.game.gui.screens.CampaignMapScreen;
import com.belreno.game.gui.screens.DungeonScreen;
import com.belreno.game.gui.screens.HomeScreen;
import com.belreno.game.gui.screens.InventoryScreen;
import com.belreno.game.gui.screens.LoadingScreen;
import com.belreno.game.gui.screens.MapScreen;
import com.belreno.game.gui.screens.PetInfoScreen;
import com.belreno.game.gui.screens.PlayerPetsScreen;
import com.belreno.game.gui.screens.PlayerSquadScreen;
import com.belreno.game.gui.screens.PvpMakerScreen;
import com.belreno.game.gui.screens.QuestBattleScreen;
import com.belreno.game.gui.screens.RunesEditScreen;
import com.belreno.game.gui.screens.ShopScreen;
import com.belreno.game.gui.screens.StoryScreen;
import com.belreno.game.gui.screens.TestScreen;
import com.belreno.game.gui.screens.TrainingInfoScreen;
import com.belreno.game.gui.screens.TrainingSquadScreen;
import com.belreno.game.gui.screens.TrialSquadScreen;
import com.belreno.game.gui.screens.TrialTowerScreen;
import com.belreno.game.gui.widgets.ErrorCloseRefreshDialog;
import com.belreno.game.mvc.GameFacade;
import com.belreno.game.mvc.mediator.AbstractScreenMediator;
import com.belreno.game.mvc.proxy.AssetsProxy;
import com.belreno.game.mvc.proxy.SettingsProxy;
import com.belreno.game.mvc.vo.DungeonDescriptor;
import com.belreno.game.mvc.vo.pet.PetInfoBoss;
import com.belreno.game.mvc.vo.pet.PetInfoPlayer;
import com.belreno.game.mvc.vo.pet.PetInfoWild;
import com.belreno.game.mvc.vo.pet.PetSquad;
import com.belreno.game.mvc.vo.story.QuestDescriptor;
import com.belreno.map.cache.DiskCache;
import com.belreno.map.info.AbstractTileInfo;
import com.belreno.map.info.MapManager;
import com.belreno.map.info.tilefactory.StamenWatercolorTileFactoryInfo;
import com.belreno.map.util.GeoLocation;
import com.drataro.utils.Trace;

public class BelreNoGame extends Game {

    /**
     * Shared by every screen and dialog and set as the input processor, so whatever is on it
     * receives input; null before create and after dispose.
     */
    private Stage stage;
    /**
     * Built lazily by updateNetworkIndicator once the skin exists, and drawn by render only while
     * ApiRequest.networkActive is false.
     */
    private Image networkIndicator;

    /**
     * Holds the open network error dialog, so repeated errors reuse one dialog instead of
     * stacking; its result callback clears it.
     */
    private ErrorCloseRefreshDialog errorCloseRefreshDialog;

    private BitmapFont debugFont;
    /**
     * Seconds since the debug text was last rebuilt; once it passes 1 it resets, so the text
     * refreshes about once a second.
     */
    private float fpsDelta = 0.0f;
    /**
     * Reused for the debug text, cleared with setLength(0) on each refresh so no new string is
     * built per frame.
     */
    private StringBuilder stringBuilder = new StringBuilder();
    private SpriteBatch spriteBatch;

    private ModelBatch modelBatch;

    /**
     * Both map objects are built on the first showMapScreen and reused by later map screens.
     */
    private MapManager mapManager;
    private AbstractTileInfo tileFactoryInfo;
    /**
     * One instance reused for every location update; onLocationChanged copies into it, so
     * listeners get the same object each time.
     */
    private GeoLocation lastLocation = new GeoLocation();

    public BelreNoGame(PlatformServices platformServices){
        this.platformServices = platformServices;
        this.platformServices.getPurchaseManager();
    }

    public PlatformServices platformServices;

    @Override
    public void create() {
        Gdx.app.setLogLevel(Application.LOG_NONE);

        Trace.debug(this, "create");

        // Catching BACK stops the platform from handling it, so the stage's input handling gets
        // the key instead.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        // ExtendViewport keeps the virtual size as the minimum world size and extends one axis to
        // fill the window without bars.
        Viewport virtualViewport = new ExtendViewport(BelreNoConfig.virtualWidth, BelreNoConfig.virtualHeight);
        spriteBatch = new SpriteBatch(BelreNoConfig.SPRITE_BATCH_SIZE);
        stage = new GameStage(virtualViewport, spriteBatch);
        Gdx.input.setInputProcessor(stage);

        modelBatch = new ModelBatch();

        // Runs last, so stage and both batches are already set when the facade starts.
        GameFacade.getInstance().startup(this);
    }

    @Override
    public void pause() {
        // The facade pauses before the current screen pauses; resume reverses that order.
        GameFacade.getInstance().pause();
        super.pause();
    }

    @Override
    public void resume() {
        super.resume();
        GameFacade.getInstance().resume();
    }

    public void showLoadingScreen(){
        // Every show method builds a new screen; Game.setScreen calls hide on the old one, then
        // show and resize on the new one.
        this.setScreen(new LoadingScreen(stage));
    }

    public void showHomeScreen(){
        this.setScreen(new HomeScreen(stage, modelBatch));
    }

    public void showMapScreen(){
        // Only asks to turn GPS on; the answer arrives later in onGPSResult.
        if (!platformServices.isGPSOn())
        {
            platformServices.turnOnGPS();
        }

        if (tileFactoryInfo == null)
        {
            // Tile source and default zoom are set once and kept for the lifetime of the game.
            tileFactoryInfo = new StamenWatercolorTileFactoryInfo();
            tileFactoryInfo.setDefaultZoomLevel(BelreNoConfig.DEF_MAP_ZOOM);
        }

        if (mapManager == null)
        {
            stage.getHeight();
            stage.getWidth();
            // Map tiles are cached on disk under this relative folder.
            final DiskCache cache = new DiskCache("libgdx-maps/");
            // Draws with the stage's batch at MAP_W by MAP_H from origin 0,0; built once and
            // disposed in dispose.
            mapManager = new MapManager(stage.getBatch(), tileFactoryInfo, null, cache,
                    BelreNoConfig.MAP_W,
                    BelreNoConfig.MAP_H,
                    0f, 0f);
        }

        this.setScreen(new MapScreen(stage, modelBatch, mapManager));
    }

    public void showCampaignMap()
    {
        this.setScreen(new CampaignMapScreen(stage));
    }

    public void showBattleInfo(PetInfoWild petInfoWild){
       this.setScreen(new BattleInfoScreen(stage, petInfoWild));
    }

    public void showBossInfo(PetInfoBoss petInfoBoss)
    {
        // A null boss is ignored and the current screen stays.
        if (petInfoBoss == null) return;

        this.setScreen(new BossInfoScreen(stage, petInfoBoss));
    }

    public void showQuestBattle(QuestDescriptor questDescriptor) {
        this.setScreen(new QuestBattleScreen(stage, questDescriptor));
    }

    public void showTrainingScreen(){
        this.setScreen(new TrainingInfoScreen(stage));
    }

    public void showTrialTowerScreen() {
        this.setScreen(new TrialTowerScreen(stage));
    }

    public void showTrialSquadScreen() {
        this.setScreen(new TrialSquadScreen(stage));
    }

    public void showAboutScreen(){
        this.setScreen(new AboutScreen(stage));
    }

    public void showBazaarScreen(){
        this.setScreen(new BazaarScreen(stage));
    }

    public void showBattleArena(){ this.setScreen(new BattleArenaScreen(stage, modelBatch)); }

    public void showPetInfo(PetInfoPlayer petInfoPlayer){
        this.setScreen(new PetInfoScreen(stage, petInfoPlayer, modelBatch));
    }

    public void showRunesEditor(PetInfoPlayer petInfoPlayer){
        this.setScreen(new RunesEditScreen(stage, petInfoPlayer));
    }

    public void showTest(){
        this.setScreen(new TestScreen(stage));
    }

    public void showInventoryScreen(){
        this.setScreen(new InventoryScreen(stage));
    }

    public void showPlayerPetsScreen(){
        this.setScreen(new PlayerPetsScreen(stage));
    }

    public void showPlayerSquadScreen(String squadId) {
        this.setScreen(new PlayerSquadScreen(stage, squadId));
    }

    public void showTrainingSquadScreen(PetSquad squad) {
        this.setScreen(new TrainingSquadScreen(stage, squad));
    }

    public void showBuildingListScreen() {
        this.setScreen(new BuildingListScreen(stage));
    }

    public void showPvpMakerScreen() {
        this.setScreen(new PvpMakerScreen(stage));
    }

    public void showStoryScreen() {
        this.setScreen(new StoryScreen(stage));
    }

    public void showDungeonScreen(DungeonDescriptor dungeonDescriptor) {
        this.setScreen(new DungeonScreen(stage, dungeonDescriptor));
    }

    public void showApplyExpScreen(String itemId) {
        ApplyExpScreen applyExpScreen = new ApplyExpScreen(stage);
        setScreen(applyExpScreen);
        // Runs right after setScreen even when the switch waits behind the asset dialog, so the
        // item may be selected before the screen's show runs.
        applyExpScreen.selectItem(itemId);
    }

    public void showInboxDialog() {
        // Dialogs overlay the current screen on the shared stage without switching screens.
        new InboxDialog().show(stage);
    }

    public void showGoldDialog(){
        new MoreGoldDialog().show(stage);
    }

    public void showEnergyDialog(){
        new MoreEnergyDialog().show(stage);
    }

    public void showIAPDialog() {
        new IAPDialog().show(stage);
    }

    public void showShopScreen(int tab, boolean isPaymentErrorShowed)
    {
        this.setScreen(new ShopScreen(stage, tab, isPaymentErrorShowed));
    }

    public void showNetworkError() {
        // Non-forced form: nothing is shown while ApiRequest is silent.
        showNetworkError(false);
    }

    public void showNetworkError(boolean forceShow) {
        // forceShow bypasses the silent check, so the dialog appears even after the player chose
        // to close an earlier one.
        if (!forceShow && ApiRequest.isSilent()) return;

        final GameFacade facade = GameFacade.getInstance();
        AssetsProxy assetsProxy = (AssetsProxy) facade.retrieveProxy("AssetsProxy");
        SettingsProxy settingsProxy = (SettingsProxy) facade.retrieveProxy("SettingsProxy");
        String title = facade.getBasicString("network_error_title", settingsProxy.getLang());
        String text = facade.getBasicString("network_error_text", settingsProxy.getLang());

        // An existing dialog is shown again as it is; the freshly read title and text are used
        // only when a new dialog is built.
        if (errorCloseRefreshDialog == null) {
            errorCloseRefreshDialog = new ErrorCloseRefreshDialog(title, text,
                    assetsProxy.assets.getSkin(), "icon_connect_error") {
                @Override
                public void result(Object obj) {
                    // Cleared first so the next network error builds a new dialog.
                    BelreNoGame.this.errorCloseRefreshDialog = null;
                    // true means refresh and lets ApiRequest resolve; otherwise the player closed
                    // it, so the game goes home and ApiRequest turns silent unless it already is.
                    if (obj.equals(true))
                        ApiRequest.resolve();
                    else if (!ApiRequest.isSilent()) {
                        facade.sendNotification("cmd_screen_home");
                        ApiRequest.setSilent();
                    }
                }
            };
        }

        errorCloseRefreshDialog.show(stage);
        // Makes sure the red indicator exists, so render can draw it while the network is down.
        updateNetworkIndicator();
    }

    public void showSignInError(String errorMsg) {
        final GameFacade facade = GameFacade.getInstance();
        Skin skin = ((AssetsProxy) facade.retrieveProxy("AssetsProxy")).assets.getSkin();
        SettingsProxy settingsProxy = (SettingsProxy) facade.retrieveProxy("SettingsProxy");
        String title = facade.getBasicString("auth_error_title", settingsProxy.getLang());
        String text;
        // Text is chosen by platform; Android and iOS get localized strings, any other type a
        // fixed English string.
        Application.ApplicationType type = Gdx.app.getType();
        if(Application.ApplicationType.Android.equals(type))
        {
            text = facade.getBasicString("auth_error_text_android", settingsProxy.getLang());
        }
        else if(Application.ApplicationType.iOS.equals(type))
        {
            text = facade.getBasicString("auth_error_text_ios", settingsProxy.getLang());
        }
        else
        {
            text = "Authorization Error Dialog Desktop";
        }

        new ErrorCloseRefreshDialog(title, text, skin, "warning"){
            @Override
            public void result(Object obj) {
                // true retries sign-in, whose answer returns through onSignInResult; any other
                // result exits the app.
                if (obj.equals(true))
                    BelreNoGame.this.platformServices.signInPlayer();
                else {
                    Gdx.app.exit();
                }
            }
        }.show(stage);
    }

    public void showGPSError() {
        Skin skin = ((AssetsProxy) GameFacade.getInstance().retrieveProxy("AssetsProxy")).assets.getSkin();

        // Refresh asks the platform to turn GPS on again, whose answer returns through
        // onGPSResult; close only dismisses.
        new ErrorCloseRefreshDialog("@s:error_gps_title", "@s:error_gps_msg", skin, "warning"){
            @Override
            public void result(Object obj) {
                if (obj.equals(true)){
                    BelreNoGame.this.platformServices.turnOnGPS();
                }
            }
        }.show(stage);
    }

    public void showUpdateDialog() {
        final GameFacade facade = GameFacade.getInstance();
        Skin skin = ((AssetsProxy) facade.retrieveProxy("AssetsProxy")).assets.getSkin();
        SettingsProxy settingsProxy = (SettingsProxy) facade.retrieveProxy("SettingsProxy");
        String title = facade.getBasicString("update_title", settingsProxy.getLang());
        String text = facade.getBasicString("update_text", settingsProxy.getLang());

        // Any button opens the platform's store or site URL and then exits, so the player cannot
        // continue without updating.
        new NotificationDialog(title, text, skin) {
            @Override
            public void result(Object obj) {
                String url;
                Application.ApplicationType type = Gdx.app.getType();
                if (Application.ApplicationType.Android.equals(type)) {
                    url = "market://details?id=YOUR_APP_ID";
                } else if (Application.ApplicationType.iOS.equals(type)) {
                    url = "itms-apps://itunes.apple.com/app/idYOUR_APP_ID";
                } else {
                    url = "http://game-site.example";
                }
                Gdx.net.openURI(url);
                Gdx.app.exit();
            }
        }.show(stage);
    }

    public void showPlatformDialog(){
        new PlatformInitDialog().show(stage);
    }

    public void showNotification(String title, String text){
        Skin skin = ((AssetsProxy) GameFacade.getInstance().retrieveProxy("AssetsProxy")).assets.getSkin();
        // Before assets load there is no skin, and the notification is dropped without showing.
        if (skin == null)
        {
            return;
        }

        new NotificationDialog(title, text, skin).show(stage);
    }

    @Override
    public void render() {
        // Color and depth are both cleared so no depth values from the last frame carry into 3D
        // drawing.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        // app screen
        super.render();

        // ui custom render

        AssetsProxy assetsProxy = (AssetsProxy) GameFacade.getInstance().retrieveProxy("AssetsProxy");
        // Until the skin is loaded this returns early, so no debug text, no indicator and no
        // "cmd_update" are sent that frame.
        if (assetsProxy == null || assetsProxy.assets.getSkin()==null){
            return;
        }

        // show debug info (fps, memory)
        if (BelreNoConfig.showDebugInfo) {
            // At 60 fps each delta is about 0.0167, so after about 61 frames the sum passes 1,
            // resets to 0 and the text is rebuilt; any excess over 1 is dropped.
            fpsDelta += Gdx.graphics.getDeltaTime();
            if (fpsDelta > 1) {
                fpsDelta = 0;
                stringBuilder.setLength(0);
                stringBuilder.append(" FPS: ").append(Gdx.graphics.getFramesPerSecond());
                stringBuilder.append("\n renderCalls: ").append(spriteBatch.renderCalls);
                // Byte counts divided by 1024 with integer division, e.g. 5242880 bytes shows as
                // 5120 Kb.
                stringBuilder.append("\n javaHeapSize: ").append(Gdx.app.getJavaHeap() / 1024).append(" Kb");
                stringBuilder.append("\n nativeHeapSize: ").append(Gdx.app.getNativeHeap() / 1024).append(" Kb");
                stringBuilder.append("\n GPS on: ").append(platformServices.isGPSOn() ? "true" : "false");
            }
            if (debugFont == null) {
                // The debug font is looked up once and cached in the field.
                debugFont = assetsProxy.assets.getSkin().getFont("font-debug");
            }

            final Batch batch = stage.getBatch();
            batch.begin();
            // Drawn 600 units left of the stage centre and 50 below its top, in stage coordinates.
            debugFont.draw(batch, stringBuilder, stage.getWidth()/2 - 600, stage.getHeight()-50);
            batch.end();
        }

        // Drawn outside the stage's own draw, straight on its batch after the screen, at 0.8
        // parent alpha.
        if (networkIndicator != null && !ApiRequest.networkActive) {
            final Batch batch = stage.getBatch();
            batch.begin();
            networkIndicator.draw(batch, 0.8f);
            batch.end();
        }

        // Sent once per frame after all drawing, so facade updates run at frame rate.
        GameFacade.getInstance().sendNotification("cmd_update");

    }

    @Override
    public void resize(int width, int height) {
        // stage is null before create and after dispose, and resize is skipped then.
        if (stage == null) return;

        // true recentres the camera on the new world size.
        stage.getViewport().update(width, height, true);
        super.resize(width, height);
    }

    @Override
    public void dispose() {
        // Game.dispose hides the current screen first; owned resources are then disposed and
        // nulled so a second dispose skips them.
        super.dispose();

        if (stage != null){
            stage.dispose();
            stage = null;
        }

        if (spriteBatch != null){
            spriteBatch.dispose();
            spriteBatch = null;
        }

        if (modelBatch != null){
            modelBatch.dispose();
            modelBatch = null;
        }

        if (mapManager != null){
            mapManager.dispose();
            mapManager = null;
        }

        // The facade is shut down after all GPU resources are released.
        GameFacade.getInstance().dispose();
        platformServices = null;
    }

    public void onSignInResult(boolean success) {
        Trace.debug(this, "onSignInResult() " + success);

        if (success)
        {
            // On success the facade gets the platform services, then the account is marked
            // created; failure shows the sign-in dialog.
            GameFacade.getInstance().sendNotification("cmd_platform_ready", platformServices);
            GameFacade.getInstance().setAccountCreated();
        }
        else
        {
            showSignInError(platformServices.getServicesError());
        }

    }

    public void onGPSResult(boolean success) {
        Trace.debug(this, "onGPSResult() " + success);

        if (!success)
        {
            // Only failure needs handling; success leaves the screen as it is.
            showGPSError();
        }
    }

    public void onLocationChanged(GeoLocation location)
    {
        Trace.debug(this, "onLocationChanged() " + location);

        // Empty locations are ignored, so lastLocation keeps the previous fix.
        if (!location.isEmpty())
        {
            lastLocation.set(location);
            GameFacade.getInstance().sendNotification("cmd_location_change", lastLocation);
        }
    }

    public void onNotificationTokenReady(String token)
    {
        Trace.debug(this, "onNotificationTokenReady() " + token);
        GameFacade.getInstance().sendNotification("cmd_device_token_ready", token);
    }

    @Override
    public void setScreen(final Screen screen) {
        // Called before every switch, so the indicator is built as soon as the skin is available.
        updateNetworkIndicator();

        if (screen instanceof AbstractScreenMediator){
            AbstractScreenMediator screenMediator = (AbstractScreenMediator) screen;

            AssetsProxy assetsProxy = (AssetsProxy) GameFacade.getInstance().retrieveProxy("AssetsProxy");

            // Only mediator screens that ask for resources wait; while assets are unloaded the
            // progress dialog shows and the switch happens in its result callback.
            if (screenMediator.requestResources() && !assetsProxy.isLoaded()) {
                //show progress dialog
                AssetsProgressDialog loadingDialog = new AssetsProgressDialog() {
                    @Override
                    public void result(Object obj) {
                        // BelreNoGame.super skips this override, so the assets check is not
                        // repeated.
                        BelreNoGame.super.setScreen(screen);
                    }
                };
                loadingDialog.show(stage);
            }
            else {
                // Assets already loaded or not needed, so the switch is immediate.
                super.setScreen(screen);
            }
        }
        else{
            // Screens that are not mediators never wait for assets.
            super.setScreen(screen);
        }
    }

    private void updateNetworkIndicator() {
        // Built once; while the skin is missing the field stays null and the next call tries
        // again.
        if(networkIndicator == null){
            Skin skin = ((AssetsProxy) GameFacade.getInstance().retrieveProxy("AssetsProxy")).assets.getSkin();
            if (skin == null){
                return;
            }

            networkIndicator = new Image(skin.getDrawable("icon_connect_error"));
            networkIndicator.setScaling(Scaling.fit);
            // x = width - 176 with width 152 leaves a 24-unit right margin, level with its 24-unit
            // bottom margin.
            networkIndicator.setBounds(stage.getWidth()- 176, 24, 152, 147);
            // Tinted red to stand out as an error mark over the screen.
            networkIndicator.setColor(Color.RED);
        }
    }
}
