/*
 * Shows the game's special pets sorted into three horizontal rows by habitat type: time, location
 * and weather. onRegister finds the rows and labels and wires the back button. The rows are
 * rebuilt each time the dialog is shown and whenever a GameProxySpecialPetsUpdate notification
 * arrives. Each rebuild clears all three rows and then adds one freshly inflated icon per pet from
 * GameProxy.specialPets.
 */
package com.belreno.game.gui.dialog;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.mvc.mediator.AbstractDialogMediator;
import com.belreno.game.mvc.proxy.GameProxy;
import com.belreno.game.mvc.vo.pet.PetType;
import com.drataro.inflater.WidgetInflater;
import com.drataro.inflater.widgets.InflatedHGroup;
import com.drataro.inflater.widgets.InflatedImage;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedWidget;

public class SpecialPetsDialog extends AbstractDialogMediator
{
    private InflatedHGroup timeList;
    private InflatedHGroup locationList;
    private InflatedHGroup weatherList;

    private InflatedLabel timeLabel;
    private InflatedLabel locationLabel;
    private InflatedLabel weatherLabel;

    public SpecialPetsDialog()
    {
        super("layout/window_pet_habitats.json");
    }

    @Override
    public void onRegister()
    {
        super.onRegister();

        this.timeList = (InflatedHGroup) layout.findActor("list_time");
        this.locationList = (InflatedHGroup) layout.findActor("list_location");
        this.weatherList = (InflatedHGroup) layout.findActor("list_weather");

        this.timeLabel = (InflatedLabel) layout.findActor("title_time");
        this.locationLabel = (InflatedLabel) layout.findActor("title_location");
        this.weatherLabel = (InflatedLabel) layout.findActor("title_weather");

        layout.findActor("button_back").addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Closes the dialog without sending any result.
                hide();
            }
        });
    }

    @Override
    public void show(Stage mStage) {
        super.show(mStage);

        // Rebuilding on every show makes the rows match GameProxy at the moment the dialog opens.
        populatePets();
    }

    @Override
    public void handleNotification(String notificationName, Object vo, String type) {
        // The notification name is not checked; any delivered notification triggers a full
        // rebuild.
        populatePets();
    }

    private void populatePets() {

        GameProxy proxy = (GameProxy)facade.retrieveProxy("GameProxy");

        // The rows are cleared before the early return, so with no special pets all three rows end
        // up empty instead of keeping old icons.
        timeList.clearChildren();
        locationList.clearChildren();
        weatherList.clearChildren();

        if (proxy.specialPets.size == 0) { return; }

        for(PetType type : proxy.specialPets) {

            String habitatType = type.habitat.getType();

            // Pets with any other habitat type get no icon.
            switch (habitatType) {

                case ("time") : {
                    timeList.addActor(createIcon(type));
                    break;
                }

                case ("location") : {
                    locationList.addActor(createIcon(type));
                    break;
                }

                case ("weather") : {
                    weatherList.addActor(createIcon(type));
                    break;
                }
            }
        }
    }

    private InflatedWidget createIcon(PetType type) {

        InflatedWidget icon = WidgetInflater.getInstance().inflate("layout/widget_pet_special.json", skin);
        // Every icon is forced to 128x128, whatever size the layout file gives it.
        icon.setSize(128, 128);

        // The inflated widget must contain images named "family" and "icon"; they receive the
        // pet's family icon and avatar.
        InflatedImage img = icon.findActor("family");
        img.setDrawable(skin.getDrawable(type.getFamilyIconResId()));

        img = icon.findActor("icon");
        img.setDrawable(skin.getDrawable(type.getAvatarResId()));

        return icon;
    }

    @Override public String[] listNotificationInterests() {
        return new String[]{ "GameProxySpecialPetsUpdate" };
    }
}
