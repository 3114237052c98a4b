/*
 * Shows the game's map screen. It draws a background and a 3D map widget, then lays scene2d
 * markers over them for dungeons, portals, traders, wild pets, bosses and built regions, and turns
 * taps on those markers into screen notifications or dialogs. Proxy data arrives as notifications;
 * each one rebuilds one marker list from the matching proxy list. Pan, zoom, tap, the one-second
 * tick and zooming frames all re-project markers from geographic to screen positions through the
 * map widget. handleNotification relies on fields that onRegister sets, such as userMarker and
 * markerHolder, and onRemove saves the zoom to preferences.
 */
package com.belreno.game.gui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.belreno.game.gui.dialog.BossDeadDialog;
import com.belreno.game.gui.dialog.BuildingInfoDialog;
import com.belreno.game.gui.dialog.BuildingSelectDialog;
import com.belreno.game.gui.dialog.MoreDistanceDialog;
import com.belreno.game.gui.dialog.OkCancelDialog;
import com.belreno.game.gui.dialog.SpecialPetsDialog;
import com.belreno.game.gui.widgets.Map3dWidget;
import com.belreno.game.gui.widgets.chat.ChatWidget;
import com.belreno.game.gui.widgets.map.BossMarker;
import com.belreno.game.gui.widgets.map.DungeonMarker;
import com.belreno.game.gui.widgets.map.PetMarker;
import com.belreno.game.gui.widgets.map.PortalMarker;
import com.belreno.game.gui.widgets.map.RegionMarker;
import com.belreno.game.gui.widgets.map.TraderMarker;
import com.belreno.game.gui.widgets.map.UserMarker;
import com.belreno.game.mvc.mediator.AbstractScreenMediator;
import com.belreno.game.mvc.mediator.ChatMediator;
import com.belreno.game.mvc.mediator.ResourcesMediator;
import com.belreno.game.mvc.mediator.UserStatsMediator;
import com.belreno.game.mvc.proxy.BossProxy;
import com.belreno.game.mvc.proxy.DungeonProxy;
import com.belreno.game.mvc.proxy.GameProxy;
import com.belreno.game.mvc.proxy.MapProxy;
import com.belreno.game.mvc.proxy.PlatformProxy;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.game.mvc.proxy.RegionProxy;
import com.belreno.game.mvc.vo.DungeonDescriptor;
import com.belreno.game.mvc.vo.PortalDescriptor;
import com.belreno.game.mvc.vo.RegionVo;
import com.belreno.game.mvc.vo.TraderDescriptor;
import com.belreno.game.mvc.vo.pet.PetInfoBoss;
import com.belreno.game.mvc.vo.pet.PetInfoWild;
import com.belreno.game.mvc.vo.pet.PetType;
import com.belreno.map.info.MapManager;
import com.belreno.map.util.GeoLocation;
import com.belreno.map.util.GeoPosition;
import com.drataro.inflater.WidgetInflater;
import com.drataro.inflater.widgets.InflatedHGroup;
import com.drataro.inflater.widgets.InflatedImage;
import com.drataro.inflater.widgets.InflatedWidget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public class MapScreen extends AbstractScreenMediator implements GestureDetector.GestureListener, Map3dWidget.ClickListener {

    /**
     * Screen modes: pet mode shows the creature markers and buttons, build mode shows region tiles
     * and the builder overlay.
     */
    public static final int MODE_PET   = 0;
    public static final int MODE_BUILD = 1;
    /**
     * Static, so the mode outlives this screen; a new instance starts in the last mode used,
     * because onRegister calls setMode(mode).
     */
    private static       int mode      = MODE_PET;

    /**
     * Zoom used when the preferences hold no value under PREF_ZOOM; onRemove writes the current
     * zoom back under that key.
     */
    private static final float  DEF_ZOOM  = 1f;
    private static final String PREF_ZOOM = "zoom";

    /**
     * Pairs a marker widget with the geographic position it stands for; updateMarkerPositions
     * turns the position into the widget's screen position and scale.
     */
    private static class MapMarker {
        public GeoPosition position;
        public WidgetGroup widget;
        public double      accuracy;

        public MapMarker(WidgetGroup widget, GeoLocation loc) {
            this.widget = widget;
            position = new GeoPosition(loc);
            accuracy = loc.getAccuracy();
        }

        public void setLocation(GeoLocation location) {
            position = new GeoPosition(location);
            accuracy = location.getAccuracy();
        }

        /**
         * Orders actors by descending Y, so markers lower on screen come later among the children
         * and draw on top. For example, A at y=300 and B at y=100 give signum(100-300) = -1, so A
         * sorts first. signum keeps small gaps such as 0.4 from truncating to 0 in the int cast.
         */
        public static final Comparator<Actor> SORTER = new Comparator<Actor>() {
            @Override
            public int compare(Actor o1, Actor o2) {
                return (int) Math.signum(o2.getY() - o1.getY());
            }
        };
    }

    private ChatMediator         chatMediator;
    private BossProxy            bossProxy;
    private DungeonProxy         dungeonProxy;
    private RegionProxy          regionProxy;
    private MapProxy             mapProxy;
    private PlayerProxy          playerProxy;
    private PlatformProxy        platformProxy;
    private GameProxy            gameProxy;
    private ResourcesMediator    resourcesMediator;
    private UserStatsMediator    userStatsMediator;
    /**
     * One list per marker kind; the matching update method clears and refills each list as a
     * whole.
     */
    private List<MapMarker>      dungeonMarkers  = new ArrayList<>(16);
    private List<MapMarker>      portalMarkers   = new ArrayList<>(16);
    private List<MapMarker>      traderMarkers   = new ArrayList<>(16);
    private List<MapMarker>      petMarkers      = new ArrayList<>(16);
    private List<MapMarker>      bossMarkers     = new ArrayList<>(16);
    private List<MapMarker>      regionMarkers     = new ArrayList<>(16);
    /**
     * currentLocation is the location the map is centred on; desiredLocation is the target. render
     * moves current toward desired each frame.
     */
    private GeoLocation          currentLocation = new GeoLocation();
    private GeoLocation          desiredLocation = new GeoLocation();
    private Image                bg;
    private MapManager           mapManager;
    private Map3dWidget          mapWidget;
    private Preferences          prefs;
    private MapMarker            userMarker;
    private InflatedWidget       markerHolder;
    private InflatedWidget       builderHolder;
    private InflatedWidget       buttonBuild;
    private InflatedWidget       buttonSummon;
    private InflatedWidget       specialPets;
    private InflatedHGroup       specialPetsHolder;
    private InflatedWidget       buttonPortal;
    /**
     * Shared by the dungeon, trader, pet and boss markers, and dispatches on the type of the
     * tapped actor's user object. A wild pet farther than battle_radius gets a distance dialog
     * instead of battle info; for example, 150 against a radius of 100 shows MoreDistanceDialog. A
     * boss with hp at 0 or below shows the dead-boss dialog.
     */
    private ClickListener        clickListener   = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            Object userObject = event.getTarget().getUserObject();
            if(userObject instanceof PetInfoWild) {
                double dist = GeoLocation.distanceMeters(((PetInfoWild) userObject).location, platformProxy.getLocation());
                if(dist > playerProxy.battle_radius)
                    new MoreDistanceDialog().show(stage);
                else
                    facade.sendNotification("cmd_screen_battle_info", userObject);
            }
            else if(userObject instanceof DungeonDescriptor)
                facade.sendNotification("cmd_screen_dungeon", userObject);
            else if(userObject instanceof TraderDescriptor) {
                TraderDescriptor traderDescriptor = (TraderDescriptor) userObject;
                facade.sendNotification("cmd_screen_shop", traderDescriptor.shopId);
            }
            else if(userObject instanceof PetInfoBoss) {
                PetInfoBoss boss = ((PetInfoBoss) userObject);
                if(boss.hp > 0)
                    facade.sendNotification("cmd_screen_boss", boss);
                else
                    new BossDeadDialog(boss).show(stage);
            }
        }
    };
    /**
     * Remembers the region tile being chosen. selectLat and selectLng hold its grid indices, with
     * -1 meaning none, so updateRegions can restore the highlight after it rebuilds the tiles.
     */
    private Map3dWidget.Marker   selectedMarker = null;
    private int selectLat = -1, selectLng = -1;

    public MapScreen(Stage stage, ModelBatch batch, MapManager mapManager) {
        super(stage);

        // Continuous rendering keeps render running every frame, and render drives the smooth
        // recentering and zoom updates.
        Gdx.graphics.setContinuousRendering(true);

        Texture bgTex = skin.get("smoke_bg", Texture.class);
        // MirroredRepeat wrap on the smoke texture; the image is stretched over the stage in
        // resize.
        bgTex.setWrap(Texture.TextureWrap.MirroredRepeat, Texture.TextureWrap.MirroredRepeat);
        bg = new Image(new TextureRegionDrawable(new TextureRegion(bgTex)));
        bg.setScaling(Scaling.stretch);

        this.mapManager = mapManager;
        mapWidget = new Map3dWidget(batch, mapManager);
        // Map tile clicks come back to this screen through handleMapClick.
        mapWidget.clickListener = this;
    }

    @Override
    public void handleNotification(String notificationName, Object body, String type) {
        // The super call comes first so the base mediator handles its own notifications before the
        // map-specific cases.
        super.handleNotification(notificationName, body, type);

        switch(notificationName) {
            case "cmd_platform_ready":
                requestData();
                // On platform ready, map data is requested and the view snaps to the platform
                // location.
                setLocationToPlatform();
                break;

            case "MapProxy_EvPortals":
                updatePortals(mapProxy.portalList);
                break;

            case "MapProxy_EvTraders":
                updateTraders(mapProxy.traderList);
                break;

            case "MapProxy_EvPets":
                updatePets(mapProxy.petList);
                break;

            // desiredLocation always follows the platform. Only a jump of more than 1000 in
            // metric() recenters at once; smaller moves are eased in by render.
            case "cmd_location_change":
                desiredLocation.set(platformProxy.getLocation());
                if(desiredLocation.metric(currentLocation) > 1000)
                    showLocation(desiredLocation);
                break;

            case "DungeonProxyList":
                updateDungeons(dungeonProxy.dungeonList);
                break;

            case "RegionProxyList":
            // List and update notifications both rebuild every region marker and tile from
            // regionProxy.list.
            case "RegionProxyUpdate":
                updateRegions(regionProxy.list);
                break;

            case "BossProxyList":
                updateBosses(bossProxy.list);
                break;

            case "GameProxySpecialPetsUpdate":
                updateSpecialPets();
                break;

            case "PlayerProxyUpdate":
                ((UserMarker) userMarker.widget).update(mapWidget.getPlainZoom());
                break;

            // The one-second tick re-projects every marker, presumably so markers follow changes
            // to the map widget made outside the gesture handlers.
            case "cmd_update_second":
                updateMarkerPositions();
                ((UserMarker) userMarker.widget).update(mapWidget.getPlainZoom());
                break;
        }
    }

    @Override
    public void onRegister() {
        // Proxies are looked up by registered name, and the casts assume each name maps to that
        // proxy type.
        playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
        prefs = playerProxy.prefs;
        mapProxy = (MapProxy) facade.retrieveProxy("MapProxy");
        dungeonProxy = (DungeonProxy) facade.retrieveProxy("DungeonProxy");
        regionProxy = (RegionProxy) facade.retrieveProxy("RegionProxy");
        bossProxy = (BossProxy) facade.retrieveProxy("BossProxy");
        platformProxy = (PlatformProxy) facade.retrieveProxy("PlatformProxy");
        gameProxy = (GameProxy) facade.retrieveProxy("GameProxy");

        float zoom = prefs.getFloat(PREF_ZOOM, DEF_ZOOM);
        // Restores the saved zoom before the layout exists, so the first projection already uses
        // it.
        mapWidget.setZoom(zoom);

        // The layout file must contain every name looked up below; findChildByName results are
        // cast straight to their widget types.
        addInflatedWidget("layout/map_screen.json", skin);
        markerHolder = (InflatedWidget) findChildByName("marker_holder");
        builderHolder = (InflatedWidget) findChildByName("builder_holder");
        specialPets = (InflatedWidget) findChildByName("special_pets");
        specialPets.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                new SpecialPetsDialog().show(stage);
            }
        });
        specialPetsHolder = (InflatedHGroup) specialPets.findActor("special_pets_holder");

        // The user marker starts at an empty location and is first placed by showLocation.
        userMarker = new MapMarker(new UserMarker(skin), new GeoLocation());
        markerHolder.addActor(userMarker.widget);

        findChildByName("button_back").addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                facade.sendNotification("cmd_screen_home");
            }
        });

        buttonPortal = (InflatedWidget) findChildByName("button_portal-create");
        // The portal button needs progress 4 or more and the summon button below needs 3; setMode
        // recomputes both and also hides them in build mode.
        buttonPortal.setVisible(playerProxy.progress >= 4);
        buttonPortal.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                new OkCancelDialog("@s:dlg_portal_title", WidgetInflater.getInstance().formatString("@s:dlg_portal_msg", gameProxy.portalCost), skin) {
                    @Override
                    public void result(Object result) {
                        // The dialog result is cast to boolean; only a confirm (true) spends the
                        // cost through mapProxy.
                        if((boolean) result)
                            mapProxy.addPortal();
                    }
                }.show(stage);
            }
        });

        buttonSummon = (InflatedWidget) findChildByName("button_dare");
        buttonSummon.setVisible(playerProxy.progress >= 3);
        buttonSummon.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                new OkCancelDialog("@s:dlg_summon_title", WidgetInflater.getInstance().formatString("@s:dlg_summon_msg", gameProxy.summonCost), skin) {
                    @Override
                    public void result(Object result) {
                        if((boolean) result)
                            mapProxy.summonPets();
                    }
                }.show(stage);
            }
        });

        buttonBuild = (InflatedWidget) findChildByName("button_build");
        buttonBuild.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // Each press toggles between pet and build mode.
                setMode(mode == MODE_PET ? MODE_BUILD : MODE_PET);
            }
        });
        // Applies the remembered static mode to the newly inflated widgets.
        setMode(mode);

        requestData();

        // A new chat mediator is registered on each onRegister, and hide removes it again by name.
        chatMediator = new ChatMediator((ChatWidget) findChildByName("chat"));
        facade.registerMediator(chatMediator);

        // The shared resource and stats mediators are pointed at this screen's widgets here and
        // detached in onRemove.
        resourcesMediator = (ResourcesMediator) facade.retrieveMediator("ResourcesMediator");
        resourcesMediator.setViewComponent(findChildByName("resources"));

        userStatsMediator = (UserStatsMediator) facade.retrieveMediator("UserStatsMediator");
        userStatsMediator.setViewComponent(findChildByName("stats"));

        updateSpecialPets();

        // The stage gets input first; touches it does not handle go to the gesture detector. The
        // arguments are a half tap square of 24 scaled by screen density, a 0.4 s tap-count
        // interval, a 1.1 s long press and a 0.15 s fling delay.
        Gdx.input.setInputProcessor(new InputMultiplexer(stage, new GestureDetector((int) (24 * Gdx.graphics.getDensity()), .4f, 1.1f, 0.15f, this)));

        setLocationToPlatform();
    }

    @Override
    public void onRemove() {
        // Persists the zoom so the next onRegister restores it; flush writes it to storage.
        prefs.putFloat(PREF_ZOOM, mapWidget.getZoom());
        prefs.flush();

        resourcesMediator.setViewComponent(null);
        userStatsMediator.setViewComponent(null);

        resourcesMediator = null;
        mapWidget.dispose();
    }

    @Override
    public void hide() {
        facade.removeMediator(chatMediator.getMediatorName());

        super.hide();
    }

    @Override
    public void render(float delta) {
        // The background is drawn in its own begin/end pass; the map widget then draws with the
        // same batch outside the stage, and the stage UI is drawn over both.
        Batch batch = stage.getBatch();
        batch.begin();
        bg.draw(batch, 1f);
        batch.end();

        if(mapWidget != null) {
            mapWidget.draw(batch, 1f);
        }

        stage.act(delta);
        stage.draw();

        // Eases the centre toward the target by 10% of the gap each frame while the gap is over
        // 10. For example, a gap of 100 becomes 90, then 81, and stops easing once it reaches 10
        // or less.
        if(desiredLocation.metric(currentLocation) > 10) {
            currentLocation.lerp(desiredLocation, 0.1f);
            showLocation(currentLocation);
            ((UserMarker) userMarker.widget).update(mapWidget.getPlainZoom());
        }
        else if(mapWidget.isZooming()) {
            updateMarkerPositions();
            ((UserMarker) userMarker.widget).update(mapWidget.getPlainZoom());
        }

        // Pet markers are validated every frame so their layout is current before the next draw.
        for(MapMarker petMarker : petMarkers)
            petMarker.widget.validate();
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);

        // Background and map widget both fill the whole stage.
        bg.setSize(stage.getWidth(), stage.getHeight());
        mapWidget.setSize(stage.getWidth(), stage.getHeight());
    }

    /**
     * Build mode hides the pet overlays and buttons, shows the builder holder and the 3D region
     * tiles, and tints the build button grey while active.
     */
    private void setMode(final int mode) {
        MapScreen.mode = mode;

        final boolean building = MapScreen.mode == MODE_BUILD;

        markerHolder.setVisible(!building);
        specialPets.setVisible(!building);
        buttonPortal.setVisible(!building && playerProxy.progress >= 4);
        buttonSummon.setVisible(!building && playerProxy.progress >= 3);

        builderHolder.setVisible(building);
        buttonBuild.setColor(building? Color.LIGHT_GRAY : Color.WHITE);
        mapWidget.setMarkersVisible(building);
    }

    private void requestData() {
        // Map data is requested only when player progress is above 1.
        if(playerProxy.progress > 1)
            mapProxy.info();
    }

    private void setLocationToPlatform() {
        GeoLocation location = platformProxy.getLocation();
        // An empty platform location is ignored, so the map keeps its current centre.
        if(location.isEmpty()) return;

        // Setting both desired and current locations makes this a snap with no easing.
        desiredLocation.set(location);
        showLocation(location);
    }

    /**
     * Moves the centre, the user marker and the map widget to the location, then re-projects every
     * marker.
     */
    private void showLocation(GeoLocation location) {
        currentLocation.set(location);

        GeoPosition pos = new GeoPosition(location);
        userMarker.setLocation(location);
        mapWidget.setMarkerPosition(pos);
        updateMarkerPositions();
    }

    private void updateDungeons(Array<DungeonDescriptor> list) {
        // Old widgets are detached and the kind's pool freed before new ones are obtained. A null
        // or empty list leaves this kind with no markers.
        removeMarkers(dungeonMarkers);
        dungeonMarkers.clear();
        DungeonMarker.freePool();

        if(list == null || list.size == 0) return;

        for(DungeonDescriptor dungeon : list) {
            DungeonMarker dm = DungeonMarker.obtain(dungeon, skin);
            markerHolder.addActor(dm);
            dm.addListener(clickListener);

            MapMarker marker = new MapMarker(dm, dungeon.location);
            dungeonMarkers.add(marker);
        }
        updateMarkerPositions(dungeonMarkers);
    }

    private void updatePortals(Array<PortalDescriptor> list) {
        removeMarkers(portalMarkers);
        portalMarkers.clear();
        PortalMarker.freePool();

        if(list == null || list.size == 0) return;

        for(PortalDescriptor portal : list) {
            // Portal markers get no click listener, so tapping a portal triggers nothing from this
            // screen.
            PortalMarker pm = PortalMarker.obtain(skin);
            markerHolder.addActor(pm);

            MapMarker marker = new MapMarker(pm, portal.location);
            portalMarkers.add(marker);
        }
        updateMarkerPositions(portalMarkers);
    }

    private void updateTraders(Array<TraderDescriptor> list) {
        removeMarkers(traderMarkers);
        traderMarkers.clear();
        TraderMarker.freePool();

        if(list == null || list.size == 0) return;

        for(TraderDescriptor trader : list) {
            TraderMarker tm = TraderMarker.obtain(trader, skin);
            markerHolder.addActor(tm);
            tm.addListener(clickListener);

            MapMarker marker = new MapMarker(tm, trader.location);
            traderMarkers.add(marker);
        }
        updateMarkerPositions(traderMarkers);
    }

    private void updatePets(Array<PetInfoWild> list) {
        removeMarkers(petMarkers);
        petMarkers.clear();
        PetMarker.freePool();

        if(list == null || list.size == 0) return;

        for(PetInfoWild pet : list) {
            PetMarker ptm = PetMarker.obtain(pet, skin);
            markerHolder.addActor(ptm);
            ptm.addListener(clickListener);

            MapMarker marker = new MapMarker(ptm, pet.location);
            petMarkers.add(marker);
        }
        updateMarkerPositions(petMarkers);
    }

    private void updateBosses(Array<PetInfoBoss> list) {
        removeMarkers(bossMarkers);
        bossMarkers.clear();
        BossMarker.freePool();

        if(list == null || list.size == 0) return;

        for(PetInfoBoss boss : list) {
            BossMarker bm = BossMarker.obtain(boss, skin);
            markerHolder.addActor(bm);
            bm.addListener(clickListener);

            MapMarker marker = new MapMarker(bm, boss.location);
            bossMarkers.add(marker);
        }
        updateMarkerPositions(bossMarkers);
    }

    /**
     * Only regions with a building get a scene2d marker in builderHolder, while every region gets
     * a wood or stone tile on the 3D map. The previous highlight is cleared and all tiles are
     * rebuilt. The tile whose grid indices match selectLat/selectLng is highlighted again.
     */
    private void updateRegions(Array<RegionVo> list) {
        removeMarkers(regionMarkers);
        regionMarkers.clear();
        RegionMarker.freePool();

        if(list == null || list.size == 0) return;

        for(RegionVo regionVo : list) {
            if(regionVo.buildingType == null) continue;

            final RegionMarker marker = RegionMarker.obtain(regionVo, skin);
            builderHolder.addActor(marker);

            MapMarker mapMarker = new MapMarker(marker, regionVo.location);
            regionMarkers.add(mapMarker);
        }
        updateMarkerPositions(regionMarkers);

        if(selectedMarker != null) {
            selectedMarker.setColor(null);
            selectedMarker = null;
        }
        mapWidget.clearMarkers();
        for(RegionVo regionVo : list) {
            Map3dWidget.Marker marker = mapWidget.addMarker(regionVo.latSize, regionVo.lngSize, skin.getRegion(regionVo.isWood() ? "region_wood" : "region_stone" ), null)
                .setPosition(new GeoPosition(regionVo.location))
                .setUserObject(regionVo);

            // keep the highlight on the region that is still being chosen
            if(regionVo.latN == selectLat && regionVo.lngN == selectLng) {
                selectedMarker = marker;
                selectedMarker.setColor(Color.FOREST);
            }
        }
    }

    private void updateSpecialPets() {
        // Rebuilds one inflated widget per special pet, each with its family and avatar icons
        // taken from the skin.
        specialPetsHolder.clearChildren();

        for(PetType petType : gameProxy.specialPets) {
            InflatedWidget inflated = WidgetInflater.getInstance().inflate("layout/widget_pet_special.json", skin);
            ((InflatedImage) inflated.findActor("family")).setDrawable(skin.getDrawable(petType.getFamilyIconResId()));
            ((InflatedImage) inflated.findActor("icon")).setDrawable(skin.getDrawable(petType.getAvatarResId()));
            specialPetsHolder.addActor(inflated);
        }

        // The special pets panel shows only in pet mode and only when at least one special pet
        // exists.
        specialPets.setVisible(mode == MODE_PET && gameProxy.specialPets.size > 0);
    }

    @Override
    public void handleMapClick(Map3dWidget.Marker marker) {
        // Tile clicks matter only in build mode.
        if(mode != MODE_BUILD)
            return;

        RegionVo vo = (RegionVo) marker.getUserObject();
        // An empty region is highlighted and opens the building choice. When the dialog returns,
        // its tint and the remembered grid indices are cleared. A built region opens its info
        // dialog instead.
        if(vo.buildingType == null) {
            marker.setColor(Color.FOREST);
            selectedMarker = marker;
            selectLat = vo.latN;
            selectLng = vo.lngN;
            new BuildingSelectDialog(vo) {
                @Override
                public void result(Object callbackData) {
                    super.result(callbackData);

                    if(selectedMarker != null)
                        selectedMarker.setColor(null);
                    selectLat = selectLng = -1;
                }
            }.show(stage);
        }
        else
            new BuildingInfoDialog(vo).show(stage);
    }

    //----- Gesture Listener ------------------------------------

    @Override
    public boolean touchDown(float x, float y, int pointer, int button) {
        return false;
    }

    @Override
    public boolean tap(float x, float y, int count, int button) {
        // A double tap or more zooms in by 1.2; a single tap goes to the map widget, which may
        // call back into handleMapClick. Markers are re-projected in either case.
        if(count >= 2)
            mapWidget.zoomBy(1.2f, true);
        else if(count == 1)
            mapWidget.click(x, y);

        updateMarkerPositions();
        return false;
    }

    @Override
    public boolean longPress(float x, float y) {
        return false;
    }

    @Override
    public boolean fling(float velocityX, float velocityY, int button) {
        return false;
    }

    @Override
    public boolean pan(float x, float y, float deltaX, float deltaY) {
        // The map widget pans, and markers are re-projected to follow it.
        mapWidget.pan(x, y, deltaX, deltaY);

        updateMarkerPositions();
        return false;
    }

    @Override
    public boolean panStop(float x, float y, int pointer, int button) {
        return false;
    }

    @Override
    public boolean zoom(float initialDistance, float distance) {
        // The square root damps the pinch; fingers moving from 100 to 400 apart give a ratio of 4
        // and a zoom factor of 2.
        float factor = (float) Math.sqrt(distance / initialDistance);
        mapWidget.zoomBy(factor, false);

        updateMarkerPositions();
        return false;
    }

    @Override
    public boolean pinch(Vector2 initialFirstPointer, Vector2 initialSecondPointer, Vector2 firstPointer, Vector2 secondPointer) {
        return false;
    }

    @Override
    public void pinchStop() {
    }

    /**
     * Removes the shared listener and detaches each widget; callers clear the list afterwards.
     */
    private void removeMarkers(Collection<MapMarker> list) {
        for(MapMarker marker : list) {
            marker.widget.removeListener(clickListener);
            marker.widget.remove();
        }
    }

    /**
     * Re-projects every marker kind; each call also repositions the user marker and re-sorts the
     * holder.
     */
    private void updateMarkerPositions() {
        updateMarkerPositions(petMarkers);
        updateMarkerPositions(portalMarkers);
        updateMarkerPositions(traderMarkers);
        updateMarkerPositions(dungeonMarkers);
        updateMarkerPositions(bossMarkers);
        updateMarkerPositions(regionMarkers);
    }

    /**
     * Scratch vector reused by every calcPosition call, so its values must be read before the next
     * call.
     */
    private Vector3 tempV1 = new Vector3();

    /**
     * calcPosition returns the screen position in x and y and the widget scale in z. After the
     * list, the user marker is placed and the holder's children are re-sorted by Y; any exception
     * from sorting is printed and layout continues.
     */
    private void updateMarkerPositions(Collection<MapMarker> markers) {
        for(MapMarker marker : markers) {
            Vector3 v = mapWidget.calcPosition(marker.position, tempV1);
            marker.widget.setPosition(v.x, v.y);
            marker.widget.setScale(v.z);
            marker.widget.invalidate();
        }

        updateMarkerPosition(userMarker);

        try {
            markerHolder.getChildren().sort(MapMarker.SORTER);
        } catch(Exception e) {
            e.printStackTrace();
        }
        markerHolder.invalidate();
    }

    /**
     * Places a single marker without invalidating it; used for the user marker.
     */
    private void updateMarkerPosition(MapMarker marker) {
        Vector3 v = mapWidget.calcPosition(marker.position, tempV1);
        marker.widget.setPosition(v.x, v.y);
        marker.widget.setScale(v.z);
    }

    @Override
    public String[] listNotificationInterests() {
        // Must list every case handled in handleNotification, or that notification never reaches
        // this screen.
        return new String[]{
            "cmd_platform_ready",
            "MapProxy_EvPortals",
            "MapProxy_EvTraders",
            "MapProxy_EvPets",
            "cmd_location_change",
            "DungeonProxyList",
            "BossProxyList",
            "GameProxySpecialPetsUpdate",
            "PlayerProxyUpdate",
            "cmd_update_second",
            "RegionProxyList",
            "RegionProxyUpdate",
        };
    }
}
