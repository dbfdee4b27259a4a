/*
 * Overlay list of promotion ads, owned by a PromotionButtonView. refresh loads the "ads" list from
 * the game context's "menu" dictionary into a PromotionMenuViewAdapter and notifies it. Rows
 * report taps back through actionButtonPressed, which closes the menu the same way the close
 * button does. Closing asks the owner to slide the menu out, which also clears the owner's
 * reference to it.
 */
package com.belratix.base.promotion.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.belratix.base.ConfigManager;
import com.belratix.base.RootGameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.base.promotion.model.PromotionAdMenuItem;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.Refreshable;
import com.belratix.promotion.R;

import java.util.List;

public class PromotionMenuView extends FrameLayout implements Refreshable, PromotionMenuItemView.PromotionMenuItemViewActionDelegate 
{
    protected ListView promotionListTable;
    public Button closeButton;
    protected PromotionButtonView owner;

    public PromotionMenuView(Context context, PromotionButtonView button)
    {
        super(context);
        owner = button;
        init();
    }

    /**
     * Any row's action closes the menu; the row has already run its ad action by then.
     */
    public void actionButtonPressed(View sourceView) {
        closeButtonPressed();
    }
    
    /**
     * The disabled close button guards against closing twice; the owner's slide-down listener
     * re-enables it. Drawables are unbound here at once, before the slide-out animation ends.
     */
    public synchronized void closeButtonPressed() {
        if (closeButton.isEnabled())
        {
            closeButton.setEnabled(false);
            owner.showPromotionMenu(false, true);
            S8ActivityBase.unbindDrawables(this);
            System.gc();
        }
    }
    
    PromotionMenuViewAdapter getAdapter() {
        return (PromotionMenuViewAdapter)this.promotionListTable.getAdapter();
    }

    protected void init() {
        S8LayoutInflater.getInflater(getContext()).inflate(R.layout.promotion_menu_view, this, true);
        
        promotionListTable = (ListView)findViewById(R.id.promotion_list_table);
        promotionListTable.setAdapter(new PromotionMenuViewAdapter(getContext(), this));
        
        closeButton = (Button)findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeButtonPressed();
            }
        });
    }
    
    public void refresh(){
        reloadData();
    }

    /**
     * Passes null to the adapter when the ads dictionary, the menu dictionary or the list is
     * absent, and the adapter counts null data as zero rows.
     */
    public void reloadData() {
        RootGameContext gcontext = (RootGameContext) ConfigManager.instance().getValue("GameContext");
        StormHashMap contextAds = gcontext.ads;
        StormHashMap menuInfo;
        
        List<PromotionAdMenuItem> data = null;

        if(contextAds != null) {
            
            
            menuInfo = contextAds.getDictionary("menu");
            if(menuInfo != null) {
                data = (List<PromotionAdMenuItem>) menuInfo.get("ads");
            }
        }
        
        getAdapter().setupData(data);
        getAdapter().notifyDataSetChanged();
    }
}
