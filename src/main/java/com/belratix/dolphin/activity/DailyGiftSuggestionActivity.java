/*
 * Narrows the gift picker to the items named in the login's daily gift suggestion and heads the
 * page with the first suggested friend. When an item is picked, it passes that item and this
 * page's close settings to DailyGiftSuggestionRecipientActivity.
 */
package com.belratix.dolphin.activity;

import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.GiftActivity;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.GiftItem;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.HashMap;
import java.util.List;

public class DailyGiftSuggestionActivity extends GiftActivity {
	protected S8ImageView chiefFriendAvatar;
	protected TextView chiefFriendName;
	protected TextView otherFrinedInfo;
	
	@Override
	public void fetchGiftItems() {
		giftItems = new HashMap<String, GiftItem>();
		int i = 1;
		// Only suggested ids that exist in the game's gift items are kept, copying their id and
		// quantity. displayOrder counts 1, 2, 3 over the kept ids, so skipped ids leave no gaps.
		for (Object id : GameContext.instance().loginInfo.dailyGiftSuggestion.getArray("dailyGiftSuggestionItemIds")) { //$NON-NLS-1$
			if (GameContext.instance().giftItems.containsKey(id.toString())) {
				GiftItem giftItem = GameContext.instance().giftItems.get(id.toString());
				
				GiftItem newGiftItem = new GiftItem();
				newGiftItem.id = giftItem.id;
				newGiftItem.quantity = giftItem.quantity;
				newGiftItem.displayOrder = i;
				giftItems.put(id.toString(), newGiftItem);
				
				
				i++;
			}
		}
	}

	@Override
	public int getLayout() {
		return ResourceHelper.getLayout("daily_gift_suggestion_activity");
	}

	@Override
	public void itemSelected(int itemId, boolean fromStorage) {
		// fromStorage is ignored; the recipient page receives only the item id and close settings.
		selectedItemId = itemId;

		CallCenter.set("DailyGiftSuggestionRecipientActivity", "itemId", itemId);
		CallCenter.set("DailyGiftSuggestionRecipientActivity", "onClosePageName", onClosePageName); 
		CallCenter.set("DailyGiftSuggestionRecipientActivity", "onCloseEnterAnimation", onCloseEnterAnimation);
		CallCenter.set("DailyGiftSuggestionRecipientActivity", "onCloseExitAnimation", onCloseExitAnimation);
		
		transitToActivity(CallCenter.getActivityIntent(this, "DailyGiftSuggestionRecipientActivity"), R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound );
	}	
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		chiefFriendAvatar = (S8ImageView) findViewById(R.id.chief_friend_avatar);
		chiefFriendName = (TextView) findViewById(R.id.chief_friend_name);
		otherFrinedInfo = (TextView) findViewById(R.id.other_friend_info);
		
		StormHashMap suggestion = GameContext.instance().loginInfo.dailyGiftSuggestion;
		// Without a suggestion, the header views keep their layout defaults.
		if (suggestion == null) return;
		
		List<?> ids = suggestion.getArray("dailyGiftSuggestionAccountIds");
		// The header uses the group member whose accountId equals the first suggested account id.
		// The remaining count is the number of ids minus one, so three ids show 2. If no member
		// matches, the header is left unchanged.
		for (StormHashMap map : GameContext.instance().groupMembers) {
			if (map.getInt("accountId") == ((Integer)ids.get(0)).intValue()) {
				String avatarName = map.getString("avatar");
				chiefFriendAvatar.setImageResource(ImageUtilExtensions.avatarThumbnailImageWithAvatar(avatarName));
				chiefFriendName.setText(map.getString("name"));				
				
				otherFrinedInfo.setText(getResources().getString( ResourceHelper.getString("daily_gift_suggestion_other_friend_info"), ids.size() - 1));
				break;
			}
		}		
	}
}
