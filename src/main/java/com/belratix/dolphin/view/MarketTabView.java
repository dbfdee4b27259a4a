/*
 * Runs a store panel with up to nine category tab buttons, a close button and a paged strip of
 * items for the selected tab. init inflates the layout, wires the buttons and arrows, selects tab
 * 0 and fills currentItemList through updateCurrentCategory. The view is also the S8ScrollView
 * adapter and page listener: the scroll view draws its content from currentItemList through
 * getNumberOfItems, getItemViewClass and setupView, and reports page moves back through
 * onCurrentPageChanged. A tab change recolors the buttons and rebuilds the list through refresh
 * and refreshForCategory. buyItemDirect either stores a zero-width item at once or attaches a
 * phantom cell to the cursor for placement.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.RootAppBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.Refreshable;
import com.belratix.base.view.S8ImageButton;
import com.belratix.base.view.S8PageControl;
import com.belratix.base.view.S8ScrollView;
import com.belratix.base.view.Setupable;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.MarketActivityBase;
import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.dolphin.controllers.helpers.TutorialParserBase;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.drive.images.Color;
import com.belratix.dolphin.model.BoardBase;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.GameContextBase;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.model.MarketTab;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.model.UserItem;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.utilities.PurchaseManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * The class is both adapter and page listener, so the scroll view reads its items from this view
 * and also writes the current page back into it.
 */
public class MarketTabView extends RelativeLayout implements S8ScrollView.Adapter, S8ScrollView.PageChangeListener
{
    /**
     * Ten slots are found by the ids button1 to button10. Slot i carries the tag i+1. Slots 0 to 8
     * are tabs and slot 9 closes the market. Any slot can be null if the layout lacks that id.
     */
    public S8ImageButton buttons[];
    /**
     * Set from the selected tab's category. updateCurrentCategory resets the subcategory to 0, but
     * refreshForCategory can set any value.
     */
    protected int currentCategory;
    protected int currentSubcategory;
    /**
     * This indexes both buttons and getMarketTabs(). selectTab skips restyling the old button only
     * when this is negative.
     */
    protected int currentTab;
    protected ImageView tutorialArrow;
    
    /**
     * Backs the scroll view. Each refresh clears and refills it. Only Item objects are added,
     * although it is typed as Object.
     */
    protected List<Object> currentItemList;
    
    protected int currentPage;
    protected Color normalColor;
    protected Color selectColor;
    /**
     * Holds the items whose moveToFront flag this view set, so the flags can be reset before the
     * next fill.
     */
    protected List<Item> moveToFrontItems = new LinkedList<Item>();
    
    protected S8PageControl pageControl;
    protected S8ScrollView scrollView;
    protected ImageButton leftScrollArrow;
    protected ImageButton rightScrollArrow;
    
    /**
     * Holds the level seen at the last check. updateInfoView runs updateMarketRestrictions only
     * when the level differs from it.
     */
    private int cachedUserLevel;
    protected View factoryLimitReachedOverlay;
    protected TextView factoryLimitReachedLabel;
    protected Button unlockButton;
    
    public MarketTabView(Context context) {
        super(context);
        init();
    }
    
    public MarketTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Does nothing while the user is in the tutorial, so an arrow shown for a tutorial step stays
     * up.
     */
    public void hideTutorialArrow() {
        if (tutorialArrow != null && !TutorialParser.instance().isUserInTutorial()) {
            tutorialArrow.clearAnimation();
            tutorialArrow.setVisibility(View.INVISIBLE);
        }
    }
    
    protected int getLayout() {
        return ResourceHelper.getLayout("market_tab_view");
    }
    
    protected List<? extends MarketTab> getMarketTabs() {
        return GameContext.instance().marketTabs;
    }
    
    /**
     * This must run before the buttons are styled, because init colors every slot with normalColor
     * and tab 0 with selectColor.
     */
    public void setTabColors() {
        if (RootAppBase.BAKERY_STORY()) {
            normalColor = new Color((int) Math.round(197.0000001), (int) Math.round(146.99999993999998), (int) Math.round(111.00000009), 255); 
            selectColor = new Color(255,(int) Math.round(186.99999991500002), (int) Math.round(176.999999985), 255); 
                
        }else if (RootAppBase.FASHION_STORY()) {
            
            normalColor = new Color(248,113,136,255);
                        
            selectColor = new Color(76,140,202,0);
        } else if(RootAppBase.NIGHTCLUB_STORY()){
            normalColor = new Color(31,90,151,255);            
            selectColor = new Color(76,140,202,0);
        }else {
            normalColor = new Color((int) Math.round(89.6484375), (int) Math.round(156.38671875), (int) Math.round(175.3125), (int)Math.round(255.0));
            selectColor = new Color((int) Math.round(119.53125), (int) Math.round(184.27734375), (int) Math.round(202.20703125), (int)Math.round(255.0)); 
        }
    }
    
    public void init() {
        
        setTabColors();
        
        S8LayoutInflater.getInflater(getContext()).inflate(getLayout(), this, true);
        
        // Every slot except the last starts disabled, imageless and in normalColor. Only slots
        // that match a market tab are enabled again below. Any extra tab slots keep their layout
        // visibility but stay disabled.
        buttons = new S8ImageButton[10];
        
        for (int i=0; i < buttons.length; i++) {
            Resources resources = getResources();
            int resId = resources.getIdentifier("button" + (i+1), "id", getContext().getPackageName());
            buttons[i] = (S8ImageButton)findViewById(resId);
            if (buttons[i] != null) {
                if (i < buttons.length - 1) {
                    buttons[i].setEnabled(false);
                    buttons[i].setImageResource(0);
                    buttons[i].setBackgroundColor(normalColor.toARGB());
                }
                buttons[i].setTag(Integer.valueOf(i+1));
            }    
        }
        
        int i=0;
        List<? extends MarketTab> marketTabs = getMarketTabs();
        for (MarketTab marketTab: marketTabs) {
            // The tab's list position is used directly as its button slot, so the list must hold
            // no more tabs than there are slots.
            i = marketTabs.indexOf(marketTab);
            S8ImageButton button = buttons[i];
            if (button != null) {
                button.setVisibility(View.VISIBLE);
                button.setImageUrl(ImageUtilExtensions.itemCategoryImageUrlWithFileName(marketTab.imagePath));
                button.setBackgroundColor(normalColor.toARGB());
                button.setEnabled(true);
            }
        }
        
        OnClickListener listener = new OnClickListener() {            
            public void onClick(View v) {
                tabSelected(v);
            }
        };
        
        // The loop stops before the last slot so the close button does not get the tab listener.
        for (i=0; i < buttons.length -1; i++) {
            if (buttons[i] != null) {
                buttons[i].setOnClickListener(listener);
            }
        }
        
        // the last button closes the market
        if (buttons[buttons.length - 1] != null) {
            buttons[buttons.length - 1].setOnClickListener(new OnClickListener() {            
                public void onClick(View v) {
                    dismiss(v);
                }
            });
        }
        
        
        tutorialArrow = (ImageView)this.findViewById(ResourceHelper.getId("tutorial_mtv_arrow"));
        if (tutorialArrow != null) {
            tutorialArrow.setVisibility(View.INVISIBLE);
        }
        
        scrollView = (S8ScrollView)findViewById(R.id.scroll_view);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setPageChangeListener(this);
        // With scrolling disabled, page moves come from changePage, which the arrows and the D-pad
        // call.
        scrollView.scrollingEnabled = false;
        pageControl = (S8PageControl) findViewById(R.id.items_pagecontrol);
        
        leftScrollArrow = (ImageButton)findViewById(ResourceHelper.getId("left_arrow"));
        // changePage reads tag 1 as the previous page and any other tag as the next page.
        leftScrollArrow.setTag(Integer.valueOf(1));
        leftScrollArrow.setOnClickListener(new OnClickListener() {            
            public void onClick(View v) {
                changePage(v);
            }
        });
        
        rightScrollArrow = (ImageButton)findViewById(ResourceHelper.getId("right_arrow"));
        rightScrollArrow.setTag(Integer.valueOf(2));
        rightScrollArrow.setOnClickListener(new OnClickListener() {            
            public void onClick(View v) {
                changePage(v);
            }
        });
        
        currentItemList = new ArrayList<Object>();
        
        factoryLimitReachedOverlay = (View) findViewById(ResourceHelper.getId("factory_limit_reached_overlay"));
        factoryLimitReachedLabel = (TextView) findViewById(ResourceHelper.getId("factory_limit_reached_label"));
        unlockButton = (Button) findViewById(ResourceHelper.getId("unlock_button"));
        if (unlockButton != null) {
            unlockButton.setOnClickListener(new OnClickListener() {            
                public void onClick(View v) {
                    unlockButtonPressed(v);
                }
            });
        }
        // The level is cached before updateInfoView, so the first call sees no change and skips
        // updateMarketRestrictions.
        cachedUserLevel = GameContext.instance().userInfo.getLevel();
        updateInfoView();
        
        // Tab 0 is styled by hand instead of through selectTab. selectTab returns early when the
        // index equals currentTab, which is already 0 here. buttons[0] must exist.
        currentTab = 0;
        S8ImageButton button = buttons[0];
        button.setBackgroundColor(selectColor.toARGB());
        button.setAlpha(255);
        
        // currentCategory starts at 0. If tab 0's category is also 0, updateCurrentCategory sees
        // no change and leaves the list empty until the next refresh.
        updateCurrentCategory();

        if (unlockButton != null) {
            unlockButton.setText(String.valueOf(GameContext.instance().appConstants.slotUnlockCost));
        }
    }
    
    /**
     * Every index maps to MarketTabItemView, whatever the item is.
     */
    public Class<? extends View> getItemViewClass(int index) {
        return getItemViewClass(currentItemList.get(index));
    }
    
    public Class<? extends View> getItemViewClass(Object item) {
        return MarketTabItemView.class;
    }
    
    public float getContentPaddingLeft() {
        return 0;
    }
    
    public float getContentPaddingRight() {
        return 0;
    }
    
    public float getContentPaddingTop() {
        return 0;
    }
    
    public float getContentPaddingBottom() {
        return 0;
    }
    
    /**
     * An 80-wide item plus 2 of spacing gives an 82 step per slot. moveToItemAndShowMarketArrow
     * uses the same 82 to position the arrow.
     */
    public float getItemWidth() {
        return 80;
    }
    
    public float getItemHeight() {
        return 90;
    }
    
    public float getHorizontalSpacing() {
        return 2;
    }
    
    public float getVerticalSpacing() {
        return 0;
    }
    
    public int rowsPerPage() {
        return 1;
    }
    
    /**
     * With rowsPerPage at 1, this gives itemsPerRow 5. The page counts in updateCurrentCategory
     * and refreshForCategoryHelper divide by this value.
     */
    public int getItemsPerPage() {
        return 5;    
    }
    
    public int getNumberOfItems() {
        return currentItemList.size();
    }
    
    public S8ScrollView.FillingOrder getScrollViewFillingOrder(){
        return S8ScrollView.FillingOrder.ColumnFirst;
    }
    
    
    /**
     * Only Setupable views receive the item. MarketTabItemView also refreshes its state straight
     * after setup.
     */
    public void setupView(int index, View view) {
        if (view instanceof Setupable) {
            Object item = currentItemList.get(index);
            ((Setupable)view).setup(item);
            if (view instanceof MarketTabItemView) {
                ((MarketTabItemView)view).refreshState();
            }
        }
    }
    
    public void onCurrentPageChanged(int page) {
        onCurrentPageChanged(page, false);
    }
    /**
     * The tutorial arrow is hidden only when the move is animated and actually changes the page.
     * Arrow visibility is read back from pageControl. For example, with one page, page 0 is both
     * first and last, so both arrows are hidden. Showing an arrow also enables it again, undoing a
     * disable by updateScrollArrowsForPage.
     */
    public void onCurrentPageChanged(int page, boolean animated) {
        int oldPage = currentPage;
        currentPage = page;
        pageControl.setCurrentPage(page);
        if (animated && oldPage != currentPage) {
            hideTutorialArrow();
        }
        // show or hide arrows as necessary        
        
        if (leftScrollArrow != null) {
            if (pageControl.getCurrentPage() == 0) {
                leftScrollArrow.setVisibility(View.INVISIBLE);
            } else {
                leftScrollArrow.setVisibility(View.VISIBLE);
                leftScrollArrow.setEnabled(true);
            }
        }
        if (rightScrollArrow != null) {
            if (pageControl.getCurrentPage() == (pageControl.getNumberOfPages() - 1)) {
                rightScrollArrow.setVisibility(View.INVISIBLE);
            } else {
                rightScrollArrow.setVisibility(View.VISIBLE);
                rightScrollArrow.setEnabled(true);
            }
        }
    }
    
    public void onNumberOfPageChanged(int numOfPages) {
        pageControl.setNumberOfPages(numOfPages);
    }
    
    /**
     * Acts only on ACTION_UP and does not forward events to the superclass. The result is true
     * only when this view acted on the key.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        boolean result = false;
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                result = true;
                if (scrollView != null && leftScrollArrow != null) {
                    changePage(leftScrollArrow);
                } else {
                    result = false;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                result = true;
                if (scrollView != null && rightScrollArrow != null) {
                    changePage(rightScrollArrow);
                } else {
                    result = false;
                }
                break;
            // D-pad center is left unhandled and returns false.
            case KeyEvent.KEYCODE_DPAD_CENTER:
                break;
            default:
                try {
                    // shoulder buttons are looked up by reflection, they may be missing on older platforms
                    Field f1 = KeyEvent.class.getField("KEYCODE_BUTTON_L1");
                    Field f2 = KeyEvent.class.getField("KEYCODE_BUTTON_R1");
                    if (f1 != null && f1.getInt(null) == keyCode) {
                        // L1 walks back from the tab before the current one. For example, with
                        // currentTab 3 and slot 2 disabled, it tries slot 2, then selects slot 1
                        // if that slot is enabled and visible.
                        int i = currentTab;
                        while (--i >= 0) {
                            View v = buttons[i];
                            if (v != null && v.isEnabled() && v.getVisibility() == View.VISIBLE) {
                                tabSelected(v);
                                result = true;
                                break;
                            }
                        }
                    } else if (f2 != null && f2.getInt(null) == keyCode) {
                        // R1 walks forward but stops before the last slot, so it can never select
                        // the close button.
                        for (int i = currentTab + 1; i < buttons.length - 1; i++) {
                            View v = buttons[i];
                            if (v != null && v.isEnabled() && v.getVisibility() == View.VISIBLE) {
                                tabSelected(v);
                                result = true;
                                break;
                            }
                            
                        }
                        
                    }
                } catch (Exception e) {
                    result = false;
                }
            }


        }        
        return result;
    }
    
    public int itemsPerRow() {
        return getItemsPerPage() / rowsPerPage();
    }
    public void addCashButtonPressed(View view) {
        goToCashStore();
    }
    public void addFavorButtonPressed(View view) {
        goToFPStore();
    }
    
    public void dismiss(View view) {
        hideTutorialArrow();
        CallCenter.getGameActivity().hideMarketTabMode();
    }
    
    /**
     * The tab's tag minus one gives the tab index. Showing all tabs and clearing the cursor cell
     * happen on every press. The sound and the activity refresh happen only when selectTab reports
     * a real change, and indexes past the tab count are ignored.
     */
    public void tabSelected(View view) {
        CallCenter.getGameActivity().showAllMarketTabs();
        Cursor.instance().setAttachedCell(null);
        int index = ((Integer)view.getTag()).intValue() - 1;
        if (index < getMarketTabs().size()) {
            if (selectTab(index)) {
                AppBase.instance().playSound("market_category_change");
                CallCenter.getGameActivity().refreshMarketTabMode();
            }
        }        
    }
    
    /**
     * Nothing happens unless checkIfUserCanBuyItem passes. Reward types 3, 4 and 5 go to
     * MarketActivityBase. A width of 0 sends the item straight to storage. Any other item enters
     * placement on the board.
     */
    public void buyItemDirect(int itemId) {
        Item item = ItemBase.loadById(itemId);
        boolean canBuyItem = checkIfUserCanBuyItem(item, true);        
        
        if (canBuyItem) {
            
            {
                // These branches return before any local balance change or change event, leaving
                // all of that to MarketActivityBase.
                if(item.rewardType == 3){
                    MarketActivityBase.fertilizerSelected(item.favorCost);
                    return;
                }                    
                if(item.rewardType == 4){
                    MarketActivityBase.fertilizeAll();                 
                    return;
                }
                if(item.rewardType == 5){
                    MarketActivityBase.buyCrate(item.id);     
                    return;
                }
            }
            
            if (item.width == 0) {
                GameContextBase context = GameContext.instance();
                
                ViewUtil.setProcessing(true);
                // Pending cached changes are flushed when the cost exceeds cash minus the cached
                // delta. For example, with cash 100, delta 30 and cost 80, 80 > 70, so a flush
                // runs first.
                if (item.cost > context.userInfo.cash - BoardManager.instance().cachedCashDelta()) {
                    BoardManager.instance().flushCachedQuantityChanges();
                }
                
                // A buy event for one unit is queued first, then both currencies are deducted
                // locally and the spent totals raised.
                ChangeEvent.BuyItem changeEvent = new ChangeEvent.BuyItem();
                changeEvent.time = context.now();
                changeEvent.itemId = itemId;
                changeEvent.quantity = 1;
                context.addChangeEvent(changeEvent);

                UserInfo user = context.userInfo;

                user.favorAmount -= item.favorCost;
                user.totalSpentFavorPoints += item.favorCost;
                user.cash -= item.cost;
                user.totalSpentCash += item.cost;
                
                BoardManager.instance().storeItem(item.id);
                QuestManager.instance().gainItem(item, 1);
                QuestManager.instance().spendCash((int)item.cost, item);
                
            } else {
                // Placement attaches a phantom cell at vertex (1,0,1) to the cursor and lets it go
                // outside. The confirm model gets the cell only when the board accepts it there.
                int itemId2 = item.id;
                GameActivity gameActivity = CallCenter.getGameActivity();
                gameActivity.setMarketTabMode();
                MarketTabItemView.placeItemInWorld(item);
                gameActivity.currentItemId = itemId2;
                
                Vertex vertex = Vertex.make(1, 0, 1);
                Cell cell = new Cell(vertex, itemId2);
                cell.phantom = true;
                Cursor.instance().setAllowedOutside(true);
                Cursor.instance().setAttachedCell(cell);
                
                if (BoardManager.instance().canAddCell(vertex, itemId2)) {
                    ConfirmModel.instance().setSuggestedMode(6);
                    ConfirmModel.instance().setAttachedCell(cell);
                }                
            }
        }
    }
    
    /**
     * Checks stop at the first failure: group size, then favor points, then cash. checkCash only
     * decides whether the group-size dialog is shown.
     */
    public boolean checkIfUserCanBuyItem(Item item, boolean checkCash) {
        boolean result = true;
        if (item.minGroupSize > GameContext.instance().userInfo.groupSize) {           
            if (checkCash) {
                DialogManager.instance().showDialog(getContext(), "dialogInsufficientNeighbors");
            }
            result = false;
        } else if (!PurchaseManager.instance().checkIfUserCanAfford(PurchaseManager.PurchaseType.BUY_MARKET_TAB_VIEW, item.favorCost, PurchaseManager.CurrencyType.FAVORPOINTS, item.id)) {            
            result = false;
        } else if (!PurchaseManager.instance().checkIfUserCanAfford(PurchaseManager.PurchaseType.BUY_MARKET_TAB_VIEW, item.cost, PurchaseManager.CurrencyType.CASH, item.id)) {
            result = false;
        }
        return result;
    }
    
    /**
     * The tap sound plays even when the sender has no tag and no page move happens.
     */
    public void changePage(View sender) {
        Integer tag = (Integer)sender.getTag();
        if (tag != null) {
            if (tag.intValue() == 1) {
                scrollView.scrollToPrevPage(true);
            } else {
                scrollView.scrollToNextPage(true);
            }
        }
        AppBase.instance().playTapSound();
    }
    
    /**
     * Users below level 3 or in the tutorial cannot jump to the cash store. A cashStoreCategory of
     * 0 or less also does nothing.
     */
    public void goToCashStore(){
        if (GameContext.instance().userInfo.getLevel() < 3 || TutorialParser.instance().isUserInTutorial())
            return;
        
        int cashStoreCategory = GameContext.instance().appConstants.cashStoreCategory;
        
        if(cashStoreCategory > 0){
            ArrayList<MarketTab> tabs = GameContext.instance().marketTabs;                            
            for(MarketTab tab: tabs){                                
                // Jumps to the first tab with the cash store category. Its index must also be a
                // valid slot in buttons.
                if(tab.category == cashStoreCategory){
                    int index = tabs.indexOf(tab);
                    tabSelected(buttons[index]);
                    break;
                }
            }
            
        } 
        
    }
    public void goToFPStore(){
        MarketActivityBase.goToFPStore(this);
    }
    
    /**
     * Every tab other than the current one is dimmed to alpha 128. The list is then rebuilt with
     * the same category and subcategory, so the current page is kept if it is still in range.
     */
    public void refresh() {
        List<? extends MarketTab> marketTabs = getMarketTabs();
        
        for (MarketTab marketTab: marketTabs) {
            int i = marketTabs.indexOf(marketTab);
            ImageView view = buttons[i];
            if (currentTab != i){                
                view.setAlpha(128);
            }
        }
        refreshForCategory(currentCategory, currentSubcategory);
    }
    
    /**
     * Resets the flag on every item this view marked before, so items from an earlier category do
     * not stay marked.
     */
    private void clearMoveToFrontItems() {
        if (moveToFrontItems != null) {
            Iterator<Item> it = moveToFrontItems.iterator();
            while (it.hasNext()) {
                Item item = it.next();
                item.moveToFront = false;
            }
            moveToFrontItems.clear();
        }
    }
    
    /**
     * Marks only items whose minLevel equals the user's level exactly. This runs before
     * sortByDisplayOrder, so the flags are already set when the list is sorted.
     */
    private void getMoveToFrontItems() {
        GameContext context = GameContext.instance();
        if (context.appConstants.moveCurrentLevelItemsToTheFront && context.userInfo.getLevel() >= context.appConstants.minLevelToMoveItemsToTheFront) {
            if (currentItemList != null) {            
                Iterator<?> it = currentItemList.iterator();
                while (it.hasNext()) {
                    Object obj = it.next();
                    if (obj instanceof Item) {
                        Item item = (Item) obj;
                        if (item.minLevel == context.userInfo.getLevel()) {
                            item.moveToFront = true;
                            moveToFrontItems.add(item);
                        }
                    }                    
                }                
            } 
        }        
    }
    
    /**
     * Used only for arrow placement. getItemsPerPage holds the same value of 5, which the paging
     * uses.
     */
    protected int itemsPerPage() {
        return 5;
    }
                                     
    /**
     * This only appends, so callers clear currentItemList first, as both refresh paths do.
     * Otherwise items would repeat. If items is null, the list stays empty.
     */
    public void populateCurrentItemListWithCategory(int category, int subcategory) {
        clearMoveToFrontItems();
        if (GameContext.instance().items == null) {
            return;
        }
        
        HashMap<String, UserItem> storedItems = GameContext.instance().storedItems();
        for (Object obj: GameContext.instance().items.values()) {
            Item item = (Item)obj;            
            int itemId = item.getUnrotatedItemId();
            if (!item.isVirtual()) {
                // flag 4 items are only listed while the user has some in storage
                if ((item.flags & 4) == 0 || ((storedItems.get(String.valueOf(itemId)) != null) && storedItems.get(String.valueOf(itemId)).count != 0)) {
                    // A subcategory of 0 matches every subcategory of the category.
                    if (item.category == category && (subcategory == 0 || item.subcategory == subcategory)) { 
                        if (isItemVisible(item)) {
                            currentItemList.add(item);
                        }
                    }
                }
            }
        }
        getMoveToFrontItems();
        ItemBase.sortByDisplayOrder(currentItemList);
    }
    
    /**
     * Reward type 1 shows only items bigger than the current board. For example, with a 10x8
     * board, 12 wide passes, 10x9 passes and 10x8 fails. Reward type 2 needs the user level to
     * reach minLevel. Any other grouped item shows only when it is the group's own id.
     */
    public boolean isItemVisible(Item item) {
        if (item == null) return (false);
        
        UserInfo user = GameContext.instance().userInfo;
        BoardBase board = null;
        int rewardType = item.rewardType;
        
        if (rewardType == 1) {
            board = Board.currentBoard();
            if (board == null) return (false);
            return(item.rewardValue > board.width) ||
                (item.rewardValue == board.width && item.rewardValue2 > board.height);
        } else if (rewardType == 2) { 
            return user.getLevel() >= item.minLevel;
        } else if (item.group > 0 && item.id != item.group) {
            return false;
        }
        
        return(true);
    }

    /**
     * itemIndex is a 1-based count of the Item entries up to and including the match. Non-Item
     * entries are skipped and not counted. Nothing happens if the id is absent.
     */
    public void goToPageForItemId(int itemId) {
        boolean found = false;
        int itemIndex = 0;
        for (Object obj : currentItemList) {
            if (!(obj instanceof Item)) {
                continue;
            }
            Item item = (Item) obj;
            itemIndex++;
            if (item.id == itemId) {
                found = true;
                break;
            }
        }
        if (found) {
            moveToItemAndShowMarketArrow(itemIndex);
        }
    }

    /**
     * For itemIndex 7 with 5 per page, the page is (7-1)/5 = 1 and the in-page position is 7-5 =
     * 2. The arrow margin is then (5+2*82) = 169 dp, times density.
     */
    protected void moveToItemAndShowMarketArrow(int itemIndex) {
        int newPage = (itemIndex - 1) / itemsPerPage();                
        // The call is not animated, so it does not hide the arrow. refresh then keeps this page
        // while it is valid and hands it to setAdapter.
        onCurrentPageChanged(newPage, false);
        refresh();
        itemIndex = (itemIndex-(newPage * itemsPerPage()));
        
        if (tutorialArrow != null) {
            LayoutParams params = (LayoutParams)tutorialArrow.getLayoutParams();
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            float left = ((5 + (itemIndex * 82)) * metrics.density);
            params.setMargins((int) left, params.topMargin, 0, 0);
            tutorialArrow.setVisibility(View.VISIBLE);
            tutorialArrow.clearAnimation();
            tutorialArrow.setLayoutParams(params);
            
            int resId = ResourceHelper.getDrawable("arrow_left_color_2");            
            S8Bitmap.setImageResource(tutorialArrow, resId);
            TutorialParserBase.flashArrow(tutorialArrow, 11);
        }
        
    }
    
    /**
     * Index 9 is the close slot and is refused. Choosing the tab already selected returns false
     * and changes nothing. Leaving category 6 stops ground-tile placement, and any category other
     * than 5 or 3 stops wall-item placement.
     */
    public boolean selectTab(int tabIndex) {
        if (tabIndex == 9) {
            return false;
        }
        boolean result = false;
        if (tabIndex != currentTab) {
            int oldTab = currentTab;
            if (oldTab >= 0) {
                S8ImageButton button = buttons[oldTab];
                button.setBackgroundColor(normalColor.toARGB());
                button.setAlpha(128);
            }
            S8ImageButton button = buttons[tabIndex];
            button.setBackgroundColor(selectColor.toARGB());
            button.setAlpha(255);
            currentTab = tabIndex;
            updateCurrentCategory();
            if (currentCategory != 6) {
                CallCenter.getGameActivity().setPlacingGroundTile(false);
            }
            if (currentCategory != 5 && currentCategory != 3) {
                CallCenter.getGameActivity().setPlacingWallItems(false);
            }
            TutorialParser.instance().marketCategorySelected(tabIndex);
            refresh();
            result = true;                
        }
        return result;
    }
    
    /**
     * Falls back to 0 when currentTab is out of range of the tab list.
     */
    public int selectedTabIndex() {
        return (currentTab >= 0 && currentTab < getMarketTabs().size()) ? currentTab : 0;
    }
    
    /**
     * Always resets the subcategory to 0. The list is rebuilt, and the page reset, only when the
     * pair changes. The page count is rounded up, so 11 items give 3 pages and 0 items give 0.
     */
    public void updateCurrentCategory() {
        int oldCategory = currentCategory;
        int oldSubcategory = currentSubcategory;
        currentCategory = getMarketTabs().get(currentTab).category;
        currentSubcategory = 0;
        if (currentCategory != oldCategory || currentSubcategory != oldSubcategory) {
            currentItemList.clear();
            populateCurrentItemListWithCategory(currentCategory, currentSubcategory);
            currentPage = 0;
            pageControl.setCurrentPage(currentPage);
            pageControl.setNumberOfPages((int) Math.ceil((float) currentItemList.size() / getItemsPerPage()));
        }
        
        if (currentCategory != oldCategory || currentSubcategory != oldSubcategory) {
            hideTutorialArrow();
        }
    }

    public void refreshForCategory(int category, int subcategory) {
        refreshForCategoryHelper(category, subcategory);
        updateFactoryOverlay();
    }
    
    /**
     * Always rebuilds the list. The page resets to 0 on a category change or when it is out of
     * range. For example, 12 items give 3 pages, so page 4 becomes 0. An empty list gives 0 pages,
     * so every page is invalid and resets.
     */
    public void refreshForCategoryHelper(int category, int subcategory) {
        int oldCategory = currentCategory;
        int oldSubcategory = currentSubcategory;
        currentCategory = category;
        currentSubcategory = subcategory;
        currentItemList.clear();
        populateCurrentItemListWithCategory(currentCategory, currentSubcategory);
        
        int numberOfPages = (int) Math.ceil((float) currentItemList.size() / getItemsPerPage());
        
        pageControl.setNumberOfPages(numberOfPages);
        int oldPage = currentPage;
        boolean validPage = currentPage >= 0 && currentPage < numberOfPages;
        if (currentCategory != oldCategory || currentSubcategory != oldSubcategory || !validPage) {            
            currentPage = 0;
            pageControl.setCurrentPage(currentPage); 
        }
        
        // currentPage is written back after the scroll view calls. Any page this listener recorded
        // during setAdapter or updateViews therefore does not replace the page just passed in.
        int savePage = currentPage;
        scrollView.setAdapter(this, savePage, 0);            
        scrollView.updateViews(false);
        currentPage = savePage;
        
        if (currentCategory != oldCategory || currentSubcategory != oldSubcategory || oldPage != savePage) {
            hideTutorialArrow();
        }
    }
    
    /**
     * Restrictions refresh only when the level differs from the cached one.
     */
    public void updateInfoView() {
        UserInfo user = GameContext.instance().userInfo;
        if (cachedUserLevel != user.getLevel()) {
            cachedUserLevel = user.getLevel();
            updateMarketRestrictions();
        }
    }
    
    /**
     * The overlay is hidden first and shown again only for category 7 when the factory limit is
     * reached. A negative next level means no more slots. Otherwise the level is formatted with
     * the English locale.
     */
    public void updateFactoryOverlay() {
        if (factoryLimitReachedOverlay == null) return;
        
        factoryLimitReachedOverlay.setVisibility(View.INVISIBLE);
        if (currentCategory != 7) return;
        
        boolean factoryLimitReached = BoardManager.instance().hasMaxFactories();
        if (factoryLimitReached) {
            factoryLimitReachedOverlay.setVisibility(View.VISIBLE);
            int level = GameContext.instance().userInfo.nextFactoryIncreaseLevel();
            if (level < 0) {
                factoryLimitReachedLabel.setText(getContext().getResources().getString(R.string.factory_limit_no_more_slots));
            } else {
                String unlocksAtLevel = String.format(Locale.ENGLISH, getContext().getResources().getString(ResourceHelper.getString("factory_limit_unlocks_at_level")), level);
                factoryLimitReachedLabel.setText(unlocksAtLevel);
            }
        }
    }
    
    /**
     * Sets only the enabled state of the arrows. Their visibility stays under
     * onCurrentPageChanged.
     */
    public void updateScrollArrowsForPage(int page) {
        pageControl.setEnabled(true);
        if (page <= 0) {
            leftScrollArrow.setEnabled(false);
        } else {
            leftScrollArrow.setEnabled(true);
        }
        if (page >= pageControl.getNumberOfPages() - 1) {
            rightScrollArrow.setEnabled(false);
        } else {
            rightScrollArrow.setEnabled(true);
        }
    }
    
    /**
     * Refreshes only the Refreshable views the scroll view currently holds. A null or empty list
     * does nothing.
     */
    public void updateItemViews() {
        List<View> views = scrollView.getItemViews();
        if (views == null || views.isEmpty()) return;
        
        Iterator<View> it = views.iterator();
        while (it.hasNext()) {
            View view = it.next();
            if (!(view instanceof Refreshable)) continue;
            ((Refreshable) view).refresh();
        }
    }
    
    public void updateMarketRestrictions() {
        updateFactoryOverlay();
        updateItemViews();
    }
    
    /**
     * The overlay is recomputed only when unlockSlot reports success.
     */
    public void unlockButtonPressed(View view) {
        if (BoardManager.instance().unlockSlot(GameContext.instance().appConstants.slotUnlockCost)) {
            updateFactoryOverlay();
        }
    }
}
