/*
 * Supplies a single section of rows for the promotion menu ListView. When MULTI_DEVICE_LOGIN is
 * configured and the user has multi-device enabled, row 0 is an account-settings view and the ads
 * follow, shifted down by one; otherwise each row is one ad. A recycled view is reused only when
 * it has the type needed, and each ad row gets the menu as its action delegate.
 */
package com.belratix.base.promotion.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belratix.app.model.GameContext;
import com.belratix.base.ConfigManager;
import com.belratix.base.promotion.model.PromotionAdMenuItem;
import com.belratix.base.view.TableViewAdapter;
import com.belratix.base.view.components.S8AccountSettingItemView;

import java.util.List;

class PromotionMenuViewAdapter extends TableViewAdapter {
    private Context context;
    private List<PromotionAdMenuItem> _menuData;
    private PromotionMenuView promotionMenuView;

    PromotionMenuViewAdapter(Context theContext, PromotionMenuView view) {
        this.context = theContext;
        this.promotionMenuView = view;
    }
    
    public void setupData(List<PromotionAdMenuItem> data) {
        this._menuData = data;
    }
    
    @Override
    protected View getHeader(int section, View convertView, ViewGroup parent) {
        // Section headers are empty placeholder views.
        return convertView == null ? new View(context) : convertView;
    }

    @Override
    protected int getRows(int section) {
        // Null data gives zero rows, even when the account row would apply. Example: 4 ads with
        // multi-device on give 5 rows.
        int result = 0;
        
        if (ConfigManager.instance().boolValue("MULTI_DEVICE_LOGIN") &&
                GameContext.instance().userInfo.isMultiDeviceEnabled) {
            if (_menuData != null) {
                result = 1 + _menuData.size();
            }
        }
        else {
            if (_menuData != null) {
                result = _menuData.size();
            }
        }

        return result;
    }

    @Override
    protected int getSections() {
        return 1;
    }
    

    @Override
    protected View getView(int section, int row, View convertView, ViewGroup parent) {
        View view = null;
        
        if (ConfigManager.instance().boolValue("MULTI_DEVICE_LOGIN") &&
                GameContext.instance().userInfo.isMultiDeviceEnabled) {
            if (row == 0) {
                S8AccountSettingItemView settingsView = null;
                
                if ((convertView == null) || !(convertView instanceof S8AccountSettingItemView)) {
                    settingsView = new S8AccountSettingItemView(context);
                }
                else {
                    settingsView = (S8AccountSettingItemView) convertView;
                }
                
                settingsView.refreshAccountInfo();
                view = settingsView;
            }
            else {
                // Maps the list position to an ad index, so row 3 becomes ad 2.
                row --;
                row = Math.min(row, _menuData.size());
            }
        }
        
        if (view == null) {
            PromotionMenuItemView itemView;
            // A recycled account-settings view cannot hold an ad, so a new item view is created
            // instead.
            if ((convertView == null) || !(convertView instanceof PromotionMenuItemView)) {
                itemView = new PromotionMenuItemView(context);
            }
            else {
                itemView = (PromotionMenuItemView)convertView;
            }
            
            itemView.setup(_menuData.get(row));
            itemView.actionDelegate = this.promotionMenuView;
            
            view = itemView;
        }
        

        return view;
    }

}
