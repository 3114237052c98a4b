/*
 * A wait window that shows asset loading progress as a whole percentage and hides itself when
 * loading completes. On each cmd_assets_update it reads the progress fraction from AssetsProxy and
 * rewrites the label only when the percent has changed.
 */
package com.belreno.game.gui.dialog;

import com.belreno.game.mvc.mediator.AbstractDialogMediator;
import com.belreno.game.mvc.proxy.AssetsProxy;
import com.drataro.inflater.widgets.InflatedLabel;

public class AssetsProgressDialog extends AbstractDialogMediator {

    private InflatedLabel label;
    /**
     * Starts at -1 so the first update differs from it and writes the label, even at 0 percent.
     */
    private int prevProgress = -1;

    public AssetsProgressDialog() {
        super("layout/window_please_wait.json");

        label = layout.findActor("text");
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[]{
            "cmd_assets_update",
            "cmd_assets_complete"
        };
    }

    @Override
    public void handleNotification(String notificationName, Object body, String type) {
        switch (notificationName) {
            case "cmd_assets_update":
                // The int cast truncates, so a progress of 0.456 gives 45, not 46.
                int percent = (int) (((AssetsProxy) facade.retrieveProxy("AssetsProxy")).getProgress() * 100);

                if (percent != prevProgress) {
                    label.setText("@s:loading_percent", prevProgress = percent);
                }
                break;

            case "cmd_assets_complete":
                hide();
                break;
        }
    }
}
