/*
 * Shows who defeated a boss. It reads the boss avatar and name and the winner's name and avatar
 * from the PetInfoBoss passed in. The winner's name follows a localized defeated_by prefix. The
 * back button hides the dialog.
 */
package com.belreno.game.gui.dialog;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.mvc.mediator.AbstractDialogMediator;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.game.mvc.vo.pet.PetInfoBoss;
import com.drataro.inflater.widgets.InflatedImage;
import com.drataro.inflater.widgets.InflatedLabel;

public class BossDeadDialog extends AbstractDialogMediator {

    private PetInfoBoss boss;

    public BossDeadDialog(PetInfoBoss boss) {
        super("layout/window_boss_dead.json");

        this.boss = boss;
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[]{};
    }

    @Override
    public void onRegister() {
        super.onRegister();

        // enemy
        InflatedImage imageEnemyAvatar = layout.findActor("enemy_avatar");

        // Unlike the winner avatar below, this lookup is not wrapped, so a missing boss avatar
        // throws out of onRegister.
        imageEnemyAvatar.setDrawable(skin.getDrawable(boss.petType.getAvatarResId()));

        InflatedLabel labelEnemyName = layout.findActor("enemy_name");
        labelEnemyName.setText(boss.petType.name);

        // winner
        InflatedLabel labelPlayerName = layout.findActor("player_name");
        labelPlayerName.setText("@s:defeated_by: " + boss.winnerName);

        InflatedImage imageAvatar = layout.findActor("player_avatar");

        // If the winner avatar cannot be resolved, the stack trace is printed and the image keeps
        // its previous drawable, while the rest of the dialog still builds.
        try {
            imageAvatar.setDrawable(skin.getDrawable(PlayerProxy.getAvatar(boss.winnerAvatar)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Actor button = layout.findActor("button_back");
        button.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                hide();
            }
        });
    }
}
