/*
 * Runs the bazaar screen: browsing other players' lots in buy mode or the player's own lots in
 * sell mode, with type filters, sorting by count or price, text search and lot creation. Each
 * button handler changes one piece of view state (filter, mode or sort) and then calls fetchData,
 * which asks the bazaar proxy for the list that matches the mode. The proxy answers with a
 * notification, which rebuilds the matching list from the arrays the proxy holds, applying the
 * type filter locally. onRegister must look up every widget before the first setSort, setMode and
 * setFilter calls use them.
 */
package com.belreno.game.gui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.belreno.game.gui.dialog.LotCreateDialog;
import com.belreno.game.gui.dialog.SelectItemDialog;
import com.belreno.game.gui.widgets.LotItemWidget;
import com.belreno.game.mvc.mediator.AbstractScreenMediator;
import com.belreno.game.mvc.proxy.BazaarProxy;
import com.belreno.game.mvc.proxy.GameProxy;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.game.mvc.vo.LotVo;
import com.belreno.game.mvc.vo.loot.LootDescriptor;
import com.drataro.inflater.widgets.InflatedImage;
import com.drataro.inflater.widgets.InflatedImageButton;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedTextArea;
import com.drataro.inflater.widgets.InflatedVScroll;
import com.drataro.inflater.widgets.InflatedWidget;

public class BazaarScreen extends AbstractScreenMediator {
  /**
   * Mode values; setMode shows the foreign list for buy and the player list for sell.
   */
  public static final String MODE_BUY = "buy";
  public static final String MODE_SELL = "sell";

  private PlayerProxy playerProxy;
  private BazaarProxy bazaarProxy;
  private GameProxy gameProxy;

  private InflatedLabel playerCrystals;
  private InflatedLabel playerGold;
  private InflatedImageButton filterRunes;
  private InflatedImageButton filterSouls;
  private InflatedImageButton filterResources;
  private InflatedImageButton filterOthers;
  private InflatedImageButton foreignLotsButton;
  private InflatedImageButton playerLotsButton;
  private InflatedWidget foreignLots;
  private InflatedWidget playerLots;
  private InflatedWidget searchField;

  /**
   * Null until onRegister calls setFilter with an empty string, which means no type filter; the
   * populate methods need it to be non-null.
   */
  private String typeFilter = null;
  private String mode = MODE_BUY;
  private String sort = "price";
  /**
   * Each sort key keeps its own order, so switching keys brings back that key's previous
   * direction.
   */
  private String orderCount = "ASC", orderPrice = "ASC";
  /**
   * Last submitted search text; empty means no search is active.
   */
  private String query = "";

  public BazaarScreen(Stage stage) {
    super(stage);
    Gdx.graphics.setContinuousRendering(false);
  }

  @Override public void onRegister() {
    InflatedWidget rootComponent = addInflatedWidget("layout/bazaar_screen.json", skin);
    rootComponent.measure(stage.getWidth(), stage.getHeight());

    gameProxy = (GameProxy) facade.retrieveProxy("GameProxy");
    playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
    bazaarProxy = (BazaarProxy) facade.retrieveProxy("BazaarProxy");

    playerCrystals = (InflatedLabel) rootComponent.findActor("crystals_count");
    playerGold = (InflatedLabel) rootComponent.findActor("gold_count");
    filterRunes = (InflatedImageButton) rootComponent.findActor("filter_runes");
    filterSouls = (InflatedImageButton) rootComponent.findActor("filter_souls");
    filterResources = (InflatedImageButton) rootComponent.findActor("filter_resources");
    filterOthers = (InflatedImageButton) rootComponent.findActor("filter_others");
    foreignLotsButton = (InflatedImageButton) rootComponent.findActor("button_foreign_lots");
    playerLotsButton = (InflatedImageButton) rootComponent.findActor("button_player_lots");

    foreignLots = (InflatedWidget) rootComponent.findActor("foreign_lots");
    playerLots = (InflatedWidget) rootComponent.findActor("player_lots");
    searchField = (InflatedWidget) rootComponent.findActor("search");

    filterRunes.addListener(new ClickListener() {
      @Override public void clicked(InputEvent event, float x, float y) {
        super.clicked(event, x, y);
        // Clicking the active filter clears it to an empty string; clicking another selects that
        // type. The other three filter buttons work the same way.
        setFilter("rune".equals(typeFilter) ? "" : "rune");
        fetchData();
      }
    });
    filterSouls.addListener(new ClickListener() {
      @Override public void clicked(InputEvent event, float x, float y) {
        super.clicked(event, x, y);
        setFilter("soul".equals(typeFilter) ? "" : "soul");
        fetchData();
      }
    });
    filterResources.addListener(new ClickListener() {
      @Override public void clicked(InputEvent event, float x, float y) {
        super.clicked(event, x, y);
        setFilter("resource".equals(typeFilter) ? "" : "resource");
        fetchData();
      }
    });
    filterOthers.addListener(new ClickListener() {
      @Override public void clicked(InputEvent event, float x, float y) {
        super.clicked(event, x, y);
        setFilter("other".equals(typeFilter) ? "" : "other");
        fetchData();
      }
    });

    foreignLotsButton.addListener(new ClickListener() {
      @Override public void clicked(InputEvent event, float x, float y) {
        super.clicked(event, x, y);
        setMode(MODE_BUY);
        fetchData();
      }
    });
    playerLotsButton.addListener(new ClickListener() {
      @Override public void clicked(InputEvent event, float x, float y) {
        super.clicked(event, x, y);
        setMode(MODE_SELL);
        fetchData();
      }
    });

    // Both lists carry their own sort buttons, wired the same way, so either list changes the
    // shared sort state.
    foreignLots.findActor("button_count_sort").addListener(new ClickListener() {
      @Override public void clicked(InputEvent event, float x, float y) {
        super.clicked(event, x, y);
        setSort("count");
        fetchData();
      }
    });
    foreignLots.findActor("button_price_sort").addListener(new ClickListener() {
      @Override public void clicked(InputEvent event, float x, float y) {
        super.clicked(event, x, y);
        setSort("price");
        fetchData();
      }
    });
    playerLots.findActor("button_count_sort").addListener(new ClickListener() {
      @Override public void clicked(InputEvent event, float x, float y) {
        super.clicked(event, x, y);
        setSort("count");
        fetchData();
      }
    });
    playerLots.findActor("button_price_sort").addListener(new ClickListener() {
      @Override public void clicked(InputEvent event, float x, float y) {
        super.clicked(event, x, y);
        setSort("price");
        fetchData();
      }
    });

    rootComponent.findActor("button_lot").addListener(new ClickListener() {
      @Override public void clicked(InputEvent event, float x, float y) {
        super.clicked(event, x, y);
        // Choosing an item opens the lot creation dialog for its descriptor; a null result opens
        // nothing.
        new SelectItemDialog("") {
          @Override public void result(Object result) {
            if (result == null) return;
            LootDescriptor descriptor = (LootDescriptor) result;
            new LotCreateDialog(descriptor).show(BazaarScreen.this.stage);
          }
        }.show(BazaarScreen.this.stage);
      }
    });
    rootComponent.findActor("button_back").addListener(new ClickListener() {
      @Override public void clicked(InputEvent event, float x, float y) {
        super.clicked(event, x, y);
        sendNotification("cmd_screen_home");
      }
    });

    initSearch();
    updatePlayerInfo();

    // Because sort already holds price, this call flips orderPrice, so the first listing is
    // requested in DESC order.
    setSort("price");
    setMode(MODE_BUY);
    // Moves typeFilter from null to empty, which unchecks every filter button and renders the
    // proxy's current arrays before the fetch.
    setFilter("");
    fetchData();
  }

  @Override public String[] listNotificationInterests() {
    return new String[] {
        "PlayerProxyUpdate",
        "BazaarProxyList",
        "BazaarProxyPlayer"
    };
  }

  @Override public void onRemove() {

  }

  @Override public void handleNotification(String notificationName, Object body, String type) {
    super.handleNotification(notificationName, body, type);
    // Each proxy notification only rebuilds from data the proxy already holds; the body is not
    // read.
    switch (notificationName) {
      case "PlayerProxyUpdate":
        updatePlayerInfo();
        break;
      case "BazaarProxyList":
        populateForeignLot();
        break;
      case "BazaarProxyPlayer":
        populatePlayerLot();
        break;
    }
  }

  private void initSearch() {
    final InflatedTextArea field = (InflatedTextArea) searchField.findActor("search_field");
    field.addListener(new ClickListener() {
      @Override public void clicked(InputEvent event, float x, float y) {
        super.clicked(event, x, y);
        // Tapping the field opens the on-screen keyboard and gives the inner text area focus, so
        // keyTyped events reach the listener below.
        Gdx.input.setOnscreenKeyboardVisible(true);
        stage.setKeyboardFocus(field.getTextArea());
      }
    });
    field.getTextArea().addListener(new InputListener() {
      @Override public boolean keyDown(InputEvent event, int keycode) {
        // This key clears the search through doSearch with empty text and consumes the event.
        if (keycode == 131) {
          doSearch("");
          return true;
        }
        return super.keyDown(event, keycode);
      }

      @Override public boolean keyTyped(InputEvent event, char character) {
        // Each typed character runs the search again with the whole field text.
        doSearch(field.getText());
        return true;
      }
    });
  }

  private void doSearch(String query) {
    // queries of up to 3 characters count as an empty search
    if (query.length() <= 3) {
      query = "";
    }
    // Text equal to the stored query, ignoring case, sends nothing; e.g. abc becomes empty and
    // matches the stored empty query, while abcd differs and starts a search.
    if (this.query.equalsIgnoreCase(query)) return;
    this.query = query;
    if (this.query.length() > 3) {
      // A search clears the type filter and calls searchLot instead of the normal listing request.
      setFilter("");
      bazaarProxy.searchLot(this.query);
    } else {
      // Going below four characters after a search reloads the normal listing, which also clears
      // the stored query.
      fetchData();
    }
  }

  private void updatePlayerInfo() {
    playerCrystals.setText(String.valueOf(playerProxy.crystals));
    playerGold.setText(String.valueOf(playerProxy.gold));
  }

  private void setMode(String mode) {
    this.mode = mode;
    // Mode strings other than the two constants hide both lists and uncheck both buttons.
    boolean buyMode = MODE_BUY.equals(mode);
    boolean sellMode = MODE_SELL.equals(mode);
    foreignLotsButton.setChecked(buyMode);
    playerLotsButton.setChecked(sellMode);
    foreignLots.setVisible(buyMode);
    playerLots.setVisible(sellMode);
  }

  private void setSort(String sort) {
    // True when a different key is chosen; then only the key changes and its order stays as it
    // was.
    boolean justOrder = !sort.equals(this.sort);
    this.sort = sort;
    // selecting the current sort again flips its order
    if (!justOrder) {
      if (sort.equals("price")) orderPrice = orderPrice.equals("ASC") ? "DESC" : "ASC";
      else orderCount = orderCount.equals("ASC") ? "DESC" : "ASC";
    }

    // Both lists' buttons are updated, so their checked state and arrows match whichever list
    // becomes visible.
    InflatedImageButton foreignCountSort = (InflatedImageButton) foreignLots.findActor("button_count_sort");
    foreignCountSort.setChecked(sort.equals("count"));
    updateSortIcon((InflatedImage) foreignCountSort.findActor("icon"), orderCount);
    InflatedImageButton foreignPriceSort = (InflatedImageButton) foreignLots.findActor("button_price_sort");
    foreignPriceSort.setChecked(sort.equals("price"));
    updateSortIcon((InflatedImage) foreignPriceSort.findActor("icon"), orderPrice);

    InflatedImageButton playerCountSort = (InflatedImageButton) playerLots.findActor("button_count_sort");
    playerCountSort.setChecked(sort.equals("count"));
    updateSortIcon((InflatedImage) playerCountSort.findActor("icon"), orderCount);
    InflatedImageButton playerPriceSort = (InflatedImageButton) playerLots.findActor("button_price_sort");
    playerPriceSort.setChecked(sort.equals("price"));
    updateSortIcon((InflatedImage) playerPriceSort.findActor("icon"), orderPrice);
  }

  private void updateSortIcon(InflatedImage image, String order) {
    // ASC and DESC use rotations of 90 and 270 degrees, with the x and y offsets swapped between
    // the two.
    if (order.equals("ASC")) {
      image.setRotation(90f);
      image.setX(104f);
      image.setY(4f);
    } else {
      image.setRotation(270f);
      image.setX(4f);
      image.setY(104f);
    }
  }

  private void setFilter(String typeFilter) {
    // Null is ignored, and an unchanged value returns early without repopulating; callers still
    // send their own request afterwards.
    if (typeFilter == null) return;
    if (typeFilter.equals(this.typeFilter)) return;
    this.typeFilter = typeFilter;
    filterRunes.setChecked(this.typeFilter.equals("rune"));
    filterSouls.setChecked(this.typeFilter.equals("soul"));
    filterResources.setChecked(this.typeFilter.equals("resource"));
    filterOthers.setChecked(this.typeFilter.equals("other"));
    // Both lists are rebuilt at once from the proxy's current arrays, before any new request is
    // answered.
    populateForeignLot();
    populatePlayerLot();
  }

  private void populateForeignLot() {
    Array<LotVo> bazaarLots = bazaarProxy.allLots;
    InflatedVScroll lots = (InflatedVScroll) foreignLots.findActor("list");
    lots.clearChildren();
    for (LotVo lot : bazaarLots) {
      boolean render = false;
      // An empty filter renders every lot; other renders each lot whose loot type is not rune,
      // soul or resource; any other filter must match the loot type exactly.
      if (!typeFilter.equals("")) {
        if (typeFilter.equals("other")) {
          String lootType = gameProxy.getLootDescriptor(lot.lootId).type;
          render = !(lootType.equals("rune") || lootType.equals("soul") || lootType.equals("resource"));
        } else render = gameProxy.getLootDescriptor(lot.lootId).type.equals(typeFilter);
      } else render = true;
      if (render) {
        LotItemWidget widget = new LotItemWidget(lot, skin);
        // Each row takes the measured width of the scroll list.
        widget.setWidth(lots.measures.width);
        lots.addActor(widget);
      }
    }
  }

  private void populatePlayerLot() {
    Array<LotVo> playerLotsList = bazaarProxy.playerLots;
    InflatedVScroll lots = (InflatedVScroll) playerLots.findActor("list");
    lots.clearChildren();
    for (LotVo lot : playerLotsList) {
      boolean render = false;
      // Uses the same filter rule as populateForeignLot, applied to the player's own lots.
      if (!typeFilter.equals("")) {
        if (typeFilter.equals("other")) {
          String lootType = gameProxy.getLootDescriptor(lot.lootId).type;
          render = !(lootType.equals("rune") || lootType.equals("soul") || lootType.equals("resource"));
        } else render = gameProxy.getLootDescriptor(lot.lootId).type.equals(typeFilter);
      } else render = true;
      if (render) {
        LotItemWidget widget = new LotItemWidget(lot, skin);
        widget.setWidth(lots.measures.width);
        lots.addActor(widget);
      }
    }
  }

  private void fetchData() {
    // A plain reload drops any stored search, so the same text can start a new search later.
    this.query = "";
    boolean buyMode = MODE_BUY.equals(mode);
    boolean sellMode = MODE_SELL.equals(mode);
    // Each key sends its own stored direction; e.g. sort count with orderCount DESC requests count
    // in DESC order.
    String order = sort.equals("price") ? orderPrice : orderCount;
    // Any mode other than buy or sell sends no request.
    if (buyMode) bazaarProxy.list(sort, order, typeFilter);
    else if (sellMode) bazaarProxy.byPlayer(sort, order, typeFilter);
  }
}
