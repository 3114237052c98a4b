/*
 * Shows one pet's details: a 3D pet preview over a background image picked by the pet's family,
 * stats and souls/XP progress bars, and three tabbed pages (craft, skills, runes). The constructor
 * builds the background image, and onRegister looks up the proxies, inflates and measures the
 * layout, creates the pet instance and its widget, fills the sections and wires the buttons.
 * handleNotification rebuilds the craft and pet sections when player pets or inventory change, and
 * shows a loot dialog when something is produced. The chosen tab is kept in a static field, so a
 * new instance of the screen opens on the tab last shown. onRemove disposes the pet widget, and
 * render then skips drawing it.
 */
package com.belreno.game.gui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;
import com.belreno.api.ApiProxy;
import com.belreno.game.BelreNoConfig;
import com.belreno.game.gui.dialog.LootDialog;
import com.belreno.game.gui.dialog.PetUpgradeDialog;
import com.belreno.game.gui.widgets.PetCraftWidget;
import com.belreno.game.gui.widgets.PetStatsWidget;
import com.belreno.game.gui.widgets.SinglePetWidget;
import com.belreno.game.gui.widgets.SkillCardWidget;
import com.belreno.game.mvc.mediator.AbstractScreenMediator;
import com.belreno.game.mvc.proxy.GameProxy;
import com.belreno.game.mvc.proxy.InventoryProxy;
import com.belreno.game.mvc.proxy.PlatformProxy;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.game.mvc.proxy.SoundProxy;
import com.belreno.game.mvc.vo.loot.RuneDescriptor;
import com.belreno.game.mvc.vo.pet.PetInfo;
import com.belreno.game.mvc.vo.pet.PetInfoPlayer;
import com.belreno.game.mvc.vo.pet.PetInstance;
import com.belreno.game.mvc.vo.pet.PetProduce;
import com.belreno.game.mvc.vo.pet.PetSkillInfo;
import com.belreno.game.mvc.vo.pet.PetType;
import com.drataro.inflater.widgets.InflatedHGroup;
import com.drataro.inflater.widgets.InflatedImage;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedVGroup;
import com.drataro.inflater.widgets.InflatedWidget;

public class PetInfoScreen extends AbstractScreenMediator {

    /*Stored value, it must represent last screen state, so we declare it static*/
    private static int lastPage = 2;

    /**
     * Tab ids that setPage compares against; any other value would hide all three pages and dim
     * all three icons.
     */
    private static final int PAGE_CRAFT = 1;
    private static final int PAGE_SKILLS = 2;
    private static final int PAGE_RUNES = 3;
    private PlatformProxy platformProxy;

    private InflatedWidget layout;
    private InflatedWidget pageCraft;
    private InflatedWidget pageSkills;
    private InflatedWidget pageInfo;
    private InflatedImage pageCraftIcon;
    private InflatedImage pageSkillsIcon;
    private InflatedImage pageInfoIcon;

    private ApiProxy apiProxy;
    private PlayerProxy playerProxy;
    private GameProxy gameProxy;
    private SoundProxy soundProxy;
    private PetInstance petInstance;
    private SinglePetWidget petWidget;

    /**
     * Held in a field rather than created inline so that onRemove can remove this same listener
     * instance from the back button.
     */
    private ClickListener clickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            super.clicked(event, x, y);

            facade.sendNotification("cmd_back");
        }
    };
    /**
     * Index of the next skill animation to play from the XP bar tap; addAnimationLoop cycles it
     * through 0, 1, 2.
     */
    private int skillIndex = 0;
    private PetInfoPlayer petInfo;
    private PetType petType;
    private ModelBatch modelBatch;
    private Image petFamilyBg;

    /**
     * Turning on continuous rendering keeps render running every frame, so the 3D model keeps
     * animating without input events. The background image is created here but only sized in
     * onRegister, once the layout has been measured.
     */
    public PetInfoScreen(Stage stage, PetInfoPlayer petInfo, ModelBatch modelBatch) {
        super(stage);
        Gdx.graphics.setContinuousRendering(true);
        this.petInfo = petInfo;
        this.petType = petInfo.petType;
        this.modelBatch = modelBatch;

        this.petFamilyBg = new Image(skin.getDrawable(petType.getFamilyCardResId()));
        petFamilyBg.setScaling(Scaling.fill);
    }

    @Override
    public boolean requestResources() {
        // Queues loading of the assets for this pet's type through the assets proxy, then returns
        // true.
        assetsProxy.loadPet(this.petInfo.petType);
        return true;
    }

    @Override
    public void onRegister() {
        playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
        gameProxy = (GameProxy) facade.retrieveProxy("GameProxy");
        soundProxy = (SoundProxy) facade.retrieveProxy("SoundProxy");
        apiProxy = (ApiProxy) facade.retrieveProxy("ApiProxy");
        platformProxy = (PlatformProxy) facade.retrieveProxy("PlatformProxy");

        // The layout must be measured before pet_bg's measures are read below and before
        // initSkills and initCraft size their children from measures.width.
        layout = addInflatedWidget("layout/pet_info_screen.json", skin);
        layout.measure(stage.getWidth(), stage.getHeight());

        InflatedWidget petBg = (InflatedWidget) layout.findActor("pet_bg");
        petFamilyBg.setSize(petBg.measures.width, petBg.measures.height);
        // The pet instance is created before the widget that displays it; playSkill and the spawn
        // button also read it later.
        this.petInstance = gameProxy.petFactory.createPetInstance(petInfo, assetsProxy);
        PerspectiveCamera camera = new PerspectiveCamera(67, BelreNoConfig.virtualWidth, BelreNoConfig.virtualHeight);
        petWidget = new SinglePetWidget(petInstance, modelBatch, camera, skin);
        // Places the pet preview at 10% from the left and 20% from the bottom, 40% wide and 60%
        // tall; on a 1280x720 stage that gives x=128, y=144, width 512, height 432.
        petWidget.setBounds(stage.getWidth() * 0.1f, stage.getHeight() * 0.2f, stage.getWidth() * 0.4f, stage.getHeight() * 0.6f);

        // initPages must run first: initCraft uses pageCraft and pageCraftIcon, initSkills uses
        // pageSkills, and setPage touches all six page fields.
        initPages();
        initCraft();
        initPet();
        initSkills();
        setPage(lastPage);

        layout.findActor("button_back").addListener(clickListener);

        // The link to the rune editor is only wired for owned pets; for other pets, tapping the
        // runes does nothing.
        if (petInfo.isOwned()) {
            findChildByName("pet_runes").addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    sendNotification("cmd_screen_rune_editor", petInfo);
                }
            });
        }

        layout.findActor("add_xp").addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // Only owned pets can receive experience. With any experience in the inventory
                // this opens the apply screen; with none it opens the shop.
                if (!petInfo.isOwned()) return;

                InventoryProxy inventoryProxy = (InventoryProxy) facade.retrieveProxy("InventoryProxy");
                if (inventoryProxy.totalExp() > 0) {
                    sendNotification("cmd_screen_apply_exp");
                } else {
                    sendNotification("cmd_screen_shop");
                }
            }
        });

        // Unlike the XP and rune buttons, the upgrade dialog opens whether or not the pet is
        // owned.
        layout.findActor("add_souls").addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                PetUpgradeDialog dialog = new PetUpgradeDialog(petInfo);
                dialog.show(stage);
            }
        });
        initSpawnTest();
        initRunes();
        addAnimationLoop();
    }

    @Override
    public void onRemove() {
        // Nulling the widget after dispose makes render skip it, so a frame drawn after removal
        // does not use a disposed widget.
        findChildByName("button_back").removeListener(clickListener);
        petWidget.dispose();
        petWidget = null;
    }

    @Override
    public void handleNotification(String notificationName, Object body, String type) {
        super.handleNotification(notificationName, body, type);

        // A pet change refreshes both the craft list and the pet info, while an inventory change
        // refreshes only the craft list. Skills and runes are not rebuilt here.
        if ("PlayerPetsProxyChanged".equals(notificationName)) {
            initCraft();
            initPet();
        } else
            if ("InventoryProxyChanged".equals(notificationName)) {
                initCraft();
            } else
                if ("PlayerProxyProduce".equals(notificationName)) {
                    // The loot amount is the produce count times the recipe count, for example 3 ×
                    // 5 = 15. Any exception, including a body that is not a PetProduce, is printed
                    // and then dropped.
                    try {
                        PetProduce prod = (PetProduce) body;
                        new LootDialog(prod.recipe.lootId, prod.count * prod.recipe.count).show(stage);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[]{
                "PlayerPetsProxyChanged",
                "PlayerProxyProduce",
                "InventoryProxyChanged"
        };
    }

    @Override
    public void render(float delta) {
        // Draw order sets the layering: the family background goes first, inside its own begin/end
        // pair, then the pet widget, then the stage UI on top.
        stage.getBatch().begin();
        petFamilyBg.draw(stage.getBatch(), 1f);
        stage.getBatch().end();
        if (petWidget != null)
            petWidget.draw(stage.getBatch(), 1);
        // Advances the stage's actions and animations before it is drawn.
        stage.act(delta);
        stage.draw();
    }

    private void initPages() {
        pageCraft = (InflatedWidget) findChildByName("page_craft");
        pageCraftIcon = (InflatedImage) findChildByName("filter_craft_icon");
        pageSkills = (InflatedWidget) findChildByName("page_skills");
        pageSkillsIcon = (InflatedImage) findChildByName("filter_skills_icon");
        // The runes page and its icon are held in the pageInfo fields.
        pageInfo = (InflatedWidget) findChildByName("page_runes");
        pageInfoIcon = (InflatedImage) findChildByName("filter_runes_icon");

        findChildByName("filter_craft_button").addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                setPage(PAGE_CRAFT);
            }
        });

        findChildByName("filter_skills_button").addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                setPage(PAGE_SKILLS);
            }
        });

        findChildByName("filter_runes_button").addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                setPage(PAGE_RUNES);
            }
        });

    }

    private void initPet() {
        ((InflatedImage) findChildByName("tip_icon")).setDrawable(skin.getDrawable(petType.getFamilyTipResId()));
        ((InflatedLabel) findChildByName("description")).setText(petType.description);
        ((InflatedLabel) findChildByName("habitatDescription")).setText(petType.habitatDescription);
        ((InflatedLabel) findChildByName("title_text")).setText(petType.name);

        InflatedHGroup starHolder = (InflatedHGroup) findChildByName("star_holder");
        // Sets the first `stars` images (star_1 up to star_n) to the filled star; for 3 stars that
        // is star_1 to star_3. The remaining images keep whatever drawable they already had.
        for (int i = 0; i < petInfo.stars; ++i) {
            ((InflatedImage) starHolder.findActor("star_" + (i + 1))).setDrawable(skin.getDrawable("star_yes"));
        }

        ((InflatedLabel) findChildByName("power_text")).setText("@s:power", petInfo.getPower());
        ((InflatedLabel) findChildByName("level_text")).setText("@s:level_value", petInfo.level);

        ((InflatedLabel) findChildByName("text_souls")).setText(petInfo.curr_fragments + " / " + petInfo.next_fragments);
        // The fill fraction is clamped to [0,1], and a zero target gives 0 instead of dividing by
        // zero. For example, 30 / 40 gives a fill 0.75 of the bar's preferred width, and 50 / 40
        // gives a full bar.
        float soulsProgress = (petInfo.next_fragments == 0) ? 0.0f :
                Math.max(0, Math.min(1, (float) petInfo.curr_fragments / (float) petInfo.next_fragments));
        InflatedWidget barSouls = (InflatedWidget) findChildByName("bar_souls");
        ((InflatedWidget) findChildByName("progress_souls")).setWidth(soulsProgress * barSouls.getPrefWidth());


        ((InflatedLabel) findChildByName("text_xp")).setText(petInfo.curr_level_xp + " / " + petInfo.next_level_xp);
        // Same clamping as the souls bar, applied to the level experience.
        float xpProgress = (petInfo.next_level_xp == 0) ? 0.0f :
                Math.max(0, Math.min(1, (float) petInfo.curr_level_xp / (float) petInfo.next_level_xp));
        InflatedWidget barXp = (InflatedWidget) findChildByName("bar_xp");
        ((InflatedWidget) findChildByName("progress_xp")).setWidth(xpProgress * barXp.getPrefWidth());

    }

    private void initSkills() {
        PetType type = this.petInfo.petType;
        InflatedVGroup skills = (InflatedVGroup) pageSkills.findActor("skills");
        // Clearing the group first means a repeated call rebuilds the cards instead of adding a
        // second set.
        skills.clearChildren();

        for (int i = 0; i < type.skills.size; i++) {
            SkillCardWidget card = new SkillCardWidget(type.skills.get(i), skin);
            card.setWidth(skills.measures.width);
            skills.addActor(card);
        }
    }

    /**
     * Shows only the page matching p and dims the other two tab icons to alpha 0.6, then stores p
     * so the next screen opens on the same tab.
     */
    private void setPage(int p) {
        pageCraft.setVisible(p == PAGE_CRAFT);
        pageCraftIcon.setColor(1, 1, 1, p == PAGE_CRAFT ? 1 : 0.6f);
        pageSkills.setVisible(p == PAGE_SKILLS);
        pageSkillsIcon.setColor(1, 1, 1, p == PAGE_SKILLS ? 1 : 0.6f);
        pageInfo.setVisible(p == PAGE_RUNES);
        pageInfoIcon.setColor(1, 1, 1, p == PAGE_RUNES ? 1 : 0.6f);
        lastPage = p;
    }

    private void initRunes() {
        // Rune slot i maps to the image named item_i. A filled slot shows the rune's icon tinted
        // with its colour; an empty (null) slot clears the image's drawable.
        for (int i = 0; i < petInfo.runes.length; i++) {
            RuneDescriptor runeDescriptor = petInfo.runes[i];
            InflatedImage img = (InflatedImage) findChildByName("item_" + i);
            if(runeDescriptor != null) {
                img.setDrawable(skin.getDrawable(runeDescriptor.icon));
                img.setColor(runeDescriptor.color);
            }
            else {
                img.setDrawable(null);
            }
        }

        PetStatsWidget stats = ((PetStatsWidget) findChildByName("pet_stats"));
        stats.showData(petInfo);
    }

    private void initCraft() {
        // The craft tab icon switches between icon_craft and icon_item depending on hasCraft. The
        // list is cleared and rebuilt from prods on every call, which the change notifications
        // rely on.
        boolean hasCraft = petInfo.hasCraft();
        String iconKey = hasCraft ? "icon_craft" : "icon_item";
        pageCraftIcon.setDrawable(skin.getDrawable(iconKey));

        InflatedVGroup holder = (InflatedVGroup) pageCraft.findActor("crafts");
        holder.clearChildren();
        for (PetProduce prod : petInfo.prods) {
            holder.addActor(PetCraftWidget.create(prod, skin).resize(holder.measures.width));
        }

    }

    private void initSpawnTest() {
        InflatedWidget spawnButton = (InflatedWidget) layout.findActor("button_spawn");
        // Only developers get a working spawn button; for everyone else it is hidden. The request
        // sends the pet's type id, level and stars plus the current location, with null as the
        // first argument.
        if (playerProxy.isDeveloper()) {
            spawnButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    PetInfo info = petInstance.getInfo();
                    apiProxy.petSpawn(null, info.pet_type_id, info.level, info.stars, platformProxy.getLocation());
                }
            });
        } else {
            spawnButton.setVisible(false);
        }
    }

    private void addAnimationLoop() {
        // Each tap on the XP bar plays the next skill animation. The index wraps modulo 3, so taps
        // go 0, 1, 2, 0, and so on.
        layout.findActor("bar_xp").addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                playSkill(skillIndex, petType.getSkillAnimation(skillIndex));
                skillIndex = (skillIndex + 1) % 3;
            }
        });
    }

    private void playSkill(final int index, final String animation) {
        petInstance.setAnimation(animation, false, true);
        // The cast sound plays at once. The apply sound, if the skill has one, is scheduled
        // part-way through the animation.
        final PetSkillInfo skill = petInfo.petType.skills.get(index);
        if (skill.soundCast != null) {
            soundProxy.playSound(skill.soundCast);
        }
        if (skill.soundApply != null) {
            // The animation duration is converted to milliseconds and scaled by the skill's
            // offset. A 1.2 s animation gives 1200 ms, and an offset of 0.5 then delays the apply
            // sound by 600 ms.
            int duration = (int) (petInstance.getModel().getAnimation(animation).duration * 1000);
            int waitTime = (int) (duration * skill.offset);
            petInstance.obtainComplexAnimation().wait(0, waitTime, new Runnable() {
                @Override
                public void run() {
                    soundProxy.playSound(skill.soundApply);
                }
            }).start();
        }
    }
}
