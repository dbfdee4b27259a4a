/*
 * Shows one received gift as a row and offers accept, ignore, gift-back and use actions on it.
 * setWithReceivedGiftItem copies the gift into the public fields, loads the item's thumbnail and
 * sets a relative date, then calls updateButtonsState. updateButtonsState shows accept and ignore
 * before the gift is accepted, and gift-back and use after it, dimming each according to game
 * state. The click handlers call into ProfileActivity or the game activity, store arguments for
 * the next page through CallCenter under that page's name, and then jump to the page. An optional
 * PageSource picks the return page and is told when the row leads away.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.ProfileActivity;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.model.ReceivedGiftItem;
import com.belratix.dolphin.model.UserItem;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class ReceivedGiftRowView extends FrameLayout {
	
	protected S8ImageView itemImageView;
	protected TextView firstMessageLabel;
	protected TextView secondMessageLabel;
	protected TextView dateLabel;
	protected TextView nameButton;
	protected Button arrowImage;
	
	protected View acceptGiftButton;
	protected View giftBackButton;
	protected View ignoreGiftButton;
	protected View useGiftButton;
	/**
	 * Copied from the ReceivedGiftItem by setWithReceivedGiftItem; hasAcceptedGift also flips to
	 * true locally in acceptGiftButtonPressed.
	 */
	public String giftId; 
	public boolean hasAcceptedGift; 
	public int itemId; 
	public String senderName; 
	public String senderProfileId; 
	public int senderAccountId; 
	public int serverCreatedTime; 
	/**
	 * Recomputed only in the accepted branch of updateButtonsState and read by
	 * giftBackButtonPressed, so it reflects the last refresh, not the current group state.
	 */
	public boolean canSendGift;
	
	/**
	 * May be null; each handler then falls back to a fixed page name or to a ProfileActivity host.
	 */
	public PageSource pageSource;
	
	/**
	 * pageNameToReturn is asked with Use or GiftBack to name the page to come back to, and
	 * dismissed is called by gotoFriendsFarm before it navigates away.
	 */
	public interface PageSource {
		public String pageNameToReturn(View view, ActionType action);
		public void dismissed(View view);
	}
	
	public enum ActionType {
		Use, 
		GiftBack,
	}

	public ReceivedGiftRowView(Context context) {
		super(context);
		init();
		
		setClickable(true);
	}

	protected void init() {
		LayoutInflater inflater = S8LayoutInflater.getInflater(getContext());
		inflater.inflate(R.layout.received_gift_row_view, this, true);
		
		acceptGiftButton = this.findViewById(R.id.accept_gift_button);
		// Mutating gives this view its own drawable state, so alpha later set through
		// changeAlphaForView is not shared with other views loaded from the same resource.
		if (acceptGiftButton instanceof ImageView) {
			ImageView imageView = (ImageView) acceptGiftButton;
			if (imageView != null && imageView.getDrawable() != null) {
				imageView.getDrawable().mutate();
			}
		}
		
		giftBackButton = this.findViewById(R.id.gift_back_button);
		if (giftBackButton instanceof ImageView) {
			ImageView imageView = (ImageView) giftBackButton;
			if (imageView != null && imageView.getDrawable() != null) {
				imageView.getDrawable().mutate();
			}
		}
		
		ignoreGiftButton = this.findViewById(R.id.ignore_gift_button);
		
		if (ignoreGiftButton instanceof ImageView) {
			ImageView imageView = (ImageView) ignoreGiftButton;
			if (imageView != null && imageView.getDrawable() != null) {
				imageView.getDrawable().mutate();
			}
		}
		
		useGiftButton = this.findViewById(R.id.use_gift_button);
		if (useGiftButton instanceof ImageView) {
			ImageView imageView = (ImageView) useGiftButton;
			if (imageView != null && imageView.getDrawable() != null) {
				imageView.getDrawable().mutate();
			}
		}
		
		itemImageView = (S8ImageView) this.findViewById(R.id.item_image);
		firstMessageLabel = (TextView) this.findViewById(R.id.gift_send_label);
		secondMessageLabel = (TextView) this.findViewById(R.id.second_message_label);
		// Looked up by resource name at run time instead of through R.id; the label may be absent,
		// so later uses check for null.
		dateLabel = (TextView) this.findViewById(ResourceHelper.getId("time_label"));
		nameButton = (TextView) this.findViewById(R.id.name_button);
		nameButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				gotoFriendsFarm(view);	
			}
		});
		
		// The arrow button is optional in the layout, unlike the four action buttons below, which
		// are used without null checks and so must exist.
		arrowImage = (Button) this.findViewById(R.id.arrow_button);
		if (arrowImage != null) {
			arrowImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					gotoFriendsFarm(view);
				}
			});
		}
		
		acceptGiftButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				acceptGiftButtonPressed(v);
			}
		});
		
		giftBackButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				giftBackButtonPressed(v);
			}
		});
		
		ignoreGiftButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ignoreGiftButtonPressed(v);
			}
		});
		
		useGiftButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				useGiftButtonPressed(v);
			}
		});
	}

	/**
	 * Re-reads game state such as usability and group members without reloading the gift fields.
	 */
	public void refresh() {
		updateButtonsState();
	}

	
	/**
	 * itemId must resolve through ItemBase.loadById, because the loaded item's image path and name
	 * are used without a null check.
	 */
	public void setWithReceivedGiftItem(ReceivedGiftItem giftItem) {
		Resources res = getContext().getResources();
		
		giftId = giftItem.giftId;
		hasAcceptedGift = giftItem.hasAcceptedGift;
		itemId = giftItem.itemId;
		senderName = giftItem.senderName;
		senderAccountId = giftItem.senderAccountId;
		senderProfileId = giftItem.senderProfileId;
		serverCreatedTime = giftItem.receivedTime;
		
		ItemBase item = ItemBase.loadById(itemId);
		
	    String url = ImageUtilExtensions.itemThumbnailImageUrlWithFileName( item.imagePath);
	    itemImageView.setImageUrl(url);	    
		// Stays "today" unless the creation time is positive and strictly in the past; with now
		// 1000 and creation time 400 the 600-second gap is turned into friendly text.
		String dateMessage = "today";
		if (serverCreatedTime > 0) {
			int diffSeconds = GameContext.instance().now() - serverCreatedTime;
			if (diffSeconds > 0) {
				dateMessage = StringUtil.friendlyStringForTimeInterval(diffSeconds);
			}
		}
		nameButton.setText(senderName);
				
		// These texts are replaced by updateButtonsState at the end of this method, which sets
		// both labels again in either state.
		if (hasAcceptedGift) {
			if (firstMessageLabel != null) {
				firstMessageLabel.setText(res.getString(ResourceHelper.getString("gift_first_msg_use")));
			}
			if (secondMessageLabel != null) {
				secondMessageLabel.setText(res.getString(ResourceHelper.getString("gift_second_msg"))); 
			}
		} else {
			if (firstMessageLabel != null) {
				firstMessageLabel.setText(res.getString(ResourceHelper.getString("gift_first_msg")));
			}
			if (secondMessageLabel != null)
				secondMessageLabel.setText(item.name + "!");
		}
		if (dateLabel != null) {
			dateLabel.setText(dateMessage);
		}

		updateButtonsState();
	}
	
	/**
	 * INVISIBLE rather than GONE keeps each hidden button's space, so the row layout does not
	 * shift when the state flips.
	 */
	public void updateButtonsState() {
		Resources res = getContext().getResources();
		
		if (hasAcceptedGift) {
			acceptGiftButton.setVisibility(View.INVISIBLE);
			ignoreGiftButton.setVisibility(View.INVISIBLE);
			giftBackButton.setVisibility(View.VISIBLE);
			useGiftButton.setVisibility(View.VISIBLE);

			// A gift that can't be used is drawn at half alpha (128) and disabled, so it ignores
			// clicks.
			boolean canUserGift = CallCenter.getGameActivity().canUseGift(itemId);
			if (!canUserGift) {
				changeAlphaForView(useGiftButton, 128);
				useGiftButton.setEnabled(false);
			} else {
				changeAlphaForView(useGiftButton, 255);
				useGiftButton.setEnabled(true);
			}
			
			// Gift-back starts dimmed at 127 and stays clickable; it turns fully opaque only when
			// a group member has the sender's accountId and canSendGift, and the first match ends
			// the search. A null member list leaves it dimmed with canSendGift false.
			int alpha = 127;
			canSendGift = false;
			if (GameContext.instance().groupMembers != null) {
				for (StormHashMap groupMember : GameContext.instance().groupMembers) {
					if (senderAccountId == groupMember.getInt("accountId") && groupMember.getBoolean("canSendGift")) {
						canSendGift = true;
						alpha = 255;
						break;
					}
				}
			} 
			changeAlphaForView(giftBackButton, alpha);

			if (firstMessageLabel != null) {
				firstMessageLabel.setText(res.getString(R.string.gift_first_msg_use));
			}
			if (secondMessageLabel != null) {
				secondMessageLabel.setText(res.getString(R.string.gift_second_msg)); 
			}
		} else {
			acceptGiftButton.setVisibility(View.VISIBLE);
			ignoreGiftButton.setVisibility(View.VISIBLE);
			giftBackButton.setVisibility(View.INVISIBLE);
			useGiftButton.setVisibility(View.INVISIBLE);
			
			// The item is reloaded here to show its name as the second line before acceptance.
			ItemBase item = ItemBase.loadById(itemId);

			if (firstMessageLabel != null) {
				firstMessageLabel.setText(res.getString(R.string.gift_first_msg));
			}
			if (secondMessageLabel != null) {
				secondMessageLabel.setText(item.name + "!");
			}
		}
	}
	
	/**
	 * ImageViews get their image alpha set directly (0 to 255); any other view has its background
	 * mutated and faded, and a view with no background is left as is.
	 */
	protected void changeAlphaForView(View view, int alpha) {
		if (view instanceof ImageView) {
			ImageView button = (ImageView) view; 
			button.setAlpha(alpha);
		} else {
			Drawable drawable = view.getBackground();
			if (drawable != null) {
				drawable.mutate();
				drawable.setAlpha(alpha);
			}	
		}
	}	
	
	/**
	 * Accepting goes through the host ProfileActivity when the row sits in one, and otherwise
	 * through the static call. The GiftActivity return arguments are stored for a later gift-back.
	 */
	public void acceptGiftButtonPressed(View v) {
		if (hasAcceptedGift) {
			MessageDialogView.getView(getContext(), "header_failure.png", "You have already accepted the gift.", "", "", "").show();
		} else {
			Context context = getContext();
			if (context instanceof ProfileActivity) {
				((ProfileActivity)context).acceptGift(giftId);
			} else {
				ProfileActivity.staticAcceptGift(giftId, null);
			}
		
			CallCenter.set("GiftActivity", "recipientAccountId", this.senderAccountId);
			CallCenter.set("GiftActivity", "onClosePageName", "ProfileActivity");
			CallCenter.set("GiftActivity", "onCloseEnterAnimation", R.anim.slide_right);
			CallCenter.set("GiftActivity", "onCloseExitAnimation", R.anim.slide_in_to_right);		

			// Set locally before updateButtonsState so the row switches to gift-back and use at
			// once, without waiting for a reload.
			hasAcceptedGift = true;
		}	
		updateButtonsState();
	}
	
	/**
	 * With exactly one giftable item, the gift picker is skipped and GiftRecipientActivity opens
	 * for that item. Its string key becomes the item id, so a key of "42" looks up gc.items by 42.
	 * If that lookup fails, the method returns without navigating.
	 */
	public void giftBackButtonPressed(View view) {
		Resources res = getContext().getResources();
		
		if (canSendGift) {
			GameContext gc = GameContext.instance();
			if (gc.giftItems != null && gc.giftItems.size() == 1) {
				Iterator<String> iter = gc.giftItems.keySet().iterator();
				String foundItemID = "0";
				while (iter.hasNext()) {
					String itemID = iter.next();
					if (itemID != null) {
						foundItemID = itemID;
						break;
					}
				}
				
				Integer openItemID = new Integer(foundItemID);
				Item gift = gc.items.get(openItemID);
				if (gift != null) {
					CallCenter.set("GiftRecipientActivity", "itemId", gift.id);
					CallCenter.set("GiftRecipientActivity", "accountId", this.senderAccountId);

					CallCenter.set("GiftRecipientActivity", "onClosePageName", "MessageCenterActivity");
					CallCenter.set("GiftRecipientActivity", "onCloseEnterAnimation", R.anim.slide_left);
					CallCenter.set("GiftRecipientActivity", "onCloseExitAnimation", R.anim.slide_right);
					CallCenter.set("GiftRecipientActivity", "onBackPageName", "MessageCenterActivity");
					CallCenter.set("GiftRecipientActivity", "onBackEnterAnimation", R.anim.slide_left);
					CallCenter.set("GiftRecipientActivity", "onBackExitAnimation", R.anim.slide_right);

					RootAppBase.jumpToPage("GiftRecipientActivity", R.anim.slide_left, R.anim.slide_right, AppBase.menuSlideInSound);
				}

				return;
			}
			
			// With several giftable items, or none, GiftActivity opens. Closing it and going back
			// both return to the page named by pageSource, or to ProfileActivity if none is set.
			String returnPageName = "ProfileActivity";
			if (pageSource != null) {
				returnPageName = pageSource.pageNameToReturn(this, ActionType.GiftBack);
			}
			
			CallCenter.set("GiftActivity", "recipientAccountId", this.senderAccountId);
			CallCenter.set("GiftActivity", "onClosePageName", returnPageName);
			CallCenter.set("GiftActivity", "onCloseEnterAnimation", R.anim.slide_right);
			CallCenter.set("GiftActivity", "onCloseExitAnimation", R.anim.slide_in_to_right);
			CallCenter.set("GiftActivity", "onBackPageName", returnPageName);
			CallCenter.set("GiftActivity", "onBackEnterAnimation", R.anim.slide_right);
			CallCenter.set("GiftActivity", "onBackExitAnimation", R.anim.slide_in_to_right);
			RootAppBase.jumpToPage("GiftActivity", R.anim.slide_out_from_right, R.anim.slide_left, AppBase.menuSlideInSound);
		} else {
			// Reached when the sender was not found as a giftable group member at the last
			// refresh; the gift_already_sent text is formatted with the sender's name.
			StormHashMap tipsDialogArgs = new StormHashMap();

			tipsDialogArgs.put("headerImage", "header_failure.png"); 
			tipsDialogArgs.put("description", String.format(Locale.ENGLISH,
					res.getString(ResourceHelper.getString("gift_already_sent")), senderName));

			ViewUtil.showOverlay(MessageDialogView.getView(getContext(), tipsDialogArgs));
		}
	}
	
	/**
	 * Unlike accept, ignoring changes no local state and does not refresh the buttons.
	 */
	public void ignoreGiftButtonPressed(View view) {
		if (hasAcceptedGift) {
			MessageDialogView.getView(getContext(), "header_failure.png", "You have already accepted the gift.", "", "", "").show();
		} else {
			Context context = getContext();
			if (context instanceof ProfileActivity) {
				((ProfileActivity)context).ignoreGift(giftId);
			}
			else {
				ProfileActivity.staticIgnoreGift(giftId, null);
			}
		}
	}
	
	/**
	 * Stored items are keyed by the item id as a string, and at least one must be held. A
	 * PageSource decides the return page; without one, the app-type checks either hide the back
	 * button on the default gift page or return to ProfileActivity instead of GameActivity.
	 */
	public void useGiftButtonPressed(View view) {
		Resources res = getContext().getResources();
		
		HashMap<String, UserItem> storedItems = GameContext.instance().storedItems();
		UserItem storedItem = storedItems.get(String.valueOf(itemId));
		if (storedItem != null && storedItem.count >= 1) {
			String returnPageName = "GameActivity";
			if (pageSource != null) {
				returnPageName = pageSource.pageNameToReturn(this, ActionType.Use);
			} else {
				if (RootAppBase.RESTAURANT_STORY() || RootAppBase.BAKERY_STORY() || RootAppBase.FASHION_STORY()){
					CallCenter.set(CallCenter.getGameActivity().defaultGiftPageName(), "hideBackButton", true);
				}
				else if (RootAppBase.TREASURE_STORY() || RootAppBase.NIGHTCLUB_STORY()) {
					returnPageName = "ProfileActivity";
				}
			}
			CallCenter.getGameActivity().useGift(itemId, returnPageName);
			// Refreshes afterwards because using the gift can change whether canUseGift still
			// allows it.
			updateButtonsState();
		} else {
			// With none in storage, an overlay names the item through the none_in_inventory text.
			ItemBase gift = ItemBase.loadById(itemId);
			StormHashMap tipsDialogArgs = new StormHashMap();

			tipsDialogArgs.put("headerImage", "header_failure.png");
			tipsDialogArgs.put("description", String.format(Locale.ENGLISH, res.getString(R.string.none_in_inventory), gift.name));

			ViewUtil.showOverlay(MessageDialogView.getView(getContext(), tipsDialogArgs));
		}		
	}
	
	/**
	 * The dismissal goes to the PageSource if there is one, otherwise to a ProfileActivity host;
	 * in any other context nothing is told. The game then moves to the sender's board by profile
	 * id.
	 */
	public void gotoFriendsFarm(View view) {
		if (pageSource != null) {
			pageSource.dismissed(view);
		} else {
			Context context = getContext();
			if (context instanceof ProfileActivity) {
				((ProfileActivity)context).dismissed(view);
			}
		}
		
		CallCenter.getGameActivity().gotoFriendsBoard(senderProfileId);
	}
}
