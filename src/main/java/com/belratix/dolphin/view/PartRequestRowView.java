/*
 * Shows one incoming request for an item part as a list row. setWithRequestItem fills the labels,
 * image and state from a server map. The accept and decline buttons send the request to StormApi
 * with this row as the result delegate. When either call reports success, apiCalledWithResult
 * marks the row processed, hides both buttons through refresh and, inside a ProfileActivity,
 * refreshes that screen too. Tapping the sender's name or arrow closes the hosting message screen
 * and opens the sender's board.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.MessageCenterActivity;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.activity.ProfileActivity;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class PartRequestRowView extends FrameLayout implements StormApiRequestDelegate
{
	protected S8ImageView itemImageView;
	protected Button nameButton;
	protected Button arrowButton;
	protected Button acceptRequestButton;
	protected Button ignoreRequestButton;
	protected TextView dateLabel;
	protected TextView requestedItemLabel;

	public int partId;
	public String senderName;
	public int senderAccountId;
	public String senderProfileId;
	public int serverCreatedTime;

	/**
	 * True once the request has been processed, either from the server's wasProcessed flag or
	 * after a successful accept or decline call. While it is true both action buttons are hidden,
	 * and pressing them only shows an already-accepted error dialog.
	 */
	public boolean hasAcceptedRequest;

	/**
	 * Identifies the request for both the accept call and the decline call.
	 */
	public String storyId;

	public PartRequestRowView(Context context)
	{
		super(context);
		this.init();
	}

	@Override
	public void apiCalledWithResult(StormHashMap result)
	{
		// Clears the busy state set when the request was sent, before any dialog for the result is
		// shown.
		ViewUtil.setProcessing(false);

		DialogManager.instance().showDialog(getContext(), result);

		if (result.getBoolean("success"))
		{
			this.hasAcceptedRequest = true;
			this.refresh();
			Context context = getContext();
			if (context instanceof ProfileActivity)
			{
				((ProfileActivity)context).refresh();
			}
		}
	}

	protected void init()
	{
		LayoutInflater inflater = S8LayoutInflater.getInflater(this.getContext());
		inflater.inflate(R.layout.part_request_row_view, this, true);

		acceptRequestButton = (Button)findViewById(R.id.accept_button);
		ignoreRequestButton = (Button)findViewById(R.id.decline_button);

		this.itemImageView = (S8ImageView)findViewById(R.id.item_image_view);
		this.nameButton = (Button)findViewById(R.id.name_button);
		this.arrowButton = (Button)findViewById(R.id.arrow_button);
		this.requestedItemLabel = (TextView)findViewById(R.id.requested_item_label);
		this.dateLabel = (TextView)findViewById(R.id.date_label);


		// One listener serves both the name button and the arrow button, so either one opens the
		// sender's board.
		View.OnClickListener buttonListener = new OnClickListener()
		{
			public void onClick(View view)
			{
				PartRequestRowView.this.gotoFriendsFarm(view);
			}
		};

		this.nameButton.setOnClickListener(buttonListener);
		this.arrowButton.setOnClickListener(buttonListener);

		this.acceptRequestButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{
				PartRequestRowView.this.acceptRequestButtonPressed(view);
			}
		});

		this.ignoreRequestButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{
				PartRequestRowView.this.ignoreRequestButtonPressed(view);
			}
		});
	}

	public void refresh()
	{
		updateButtonsState();
	}

	@SuppressWarnings("deprecation")
	public void setWithRequestItem(StormHashMap part)
	{
		senderName = part.getString("fromName");
		partId = part.getInt("partId");
		ItemBase item = ItemBase.loadById(partId);

		// An unknown part id still yields a readable label. The image further down is then left
		// unset.
		if (item == null)
		{
			requestedItemLabel.setText("something!");

		}
		else
		{
			requestedItemLabel.setText(item.name + "!");
		}

		this.senderAccountId = part.getInt("fromAccountId");
		nameButton.setText(senderName);

		hasAcceptedRequest = part.getBoolean("wasProcessed");
		this.senderProfileId = part.getString("fromProfileId");
		this.storyId = part.getString("storyId");

		if (item != null)
		{
			String imageUrl = ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath);
			this.itemImageView.setImageUrl(imageUrl);
		}

		this.serverCreatedTime = part.getInt("createdTime");

		// Falls back to "today" when the server time is missing (0) or not in the past. Example:
		// now 1000 and createdTime 400 give timeSince 600, which is turned into friendly text;
		// createdTime 1200 gives -400 and keeps "today".
		int timeSince = 0;
		String friendlyStringForTimeInterval = "today";

		if (this.serverCreatedTime > 0 && (timeSince = (GameContext.instance().now() - this.serverCreatedTime)) > 0)
		{
			friendlyStringForTimeInterval = StringUtil.friendlyStringForTimeInterval(timeSince);
		}

		if (dateLabel != null)
			this.dateLabel.setText(friendlyStringForTimeInterval);

		// Both buttons are made visible first, so refresh decides their final state purely from
		// hasAcceptedRequest, even when this row was filled before.
		acceptRequestButton.setVisibility(View.VISIBLE);
		ignoreRequestButton.setVisibility(View.VISIBLE);

		this.refresh();
	}

	public void updateButtonsState()
	{
		if (hasAcceptedRequest)
		{
			acceptRequestButton.setVisibility(View.INVISIBLE);
			ignoreRequestButton.setVisibility(View.INVISIBLE);
		}
		else
		{
			acceptRequestButton.setVisibility(View.VISIBLE);
			ignoreRequestButton.setVisibility(View.VISIBLE);
		}
	}

	private void ignoreRequestButtonPressed(View view)
	{
		if (hasAcceptedRequest)
		{
			MessageDialogView messageDialog = MessageDialogView.getView(getContext(), R.drawable.header_failure, getContext().getResources().getString(R.string.error_already_accepted_request), null, 0, null);
			messageDialog.show();
		}
		else
		{
			// The busy state is cleared in apiCalledWithResult. The buttons stay visible until a
			// successful reply sets the flag.
			ViewUtil.setProcessing(true);
			StormApi.instance().ignorePartRequest(this.storyId, this);
		}

		this.updateButtonsState();
	}

	private void acceptRequestButtonPressed(View view)
	{
		if (hasAcceptedRequest)
		{
			MessageDialogView messageDialog = MessageDialogView.getView(getContext(), R.drawable.header_failure, getContext().getResources().getString(R.string.error_already_accepted_request), null, 0, null);
			messageDialog.show();
		}
		else
		{
			ViewUtil.setProcessing(true);
			StormApi.instance().sendPart(this.storyId, this);
		}

		this.updateButtonsState();
	}

	private void gotoFriendsFarm(View view)
	{
		Context context = getContext();
		// Only these two host screens are dismissed; from any other context the board is opened
		// without dismissing anything.
		if (context instanceof MessageCenterActivity)
		{
			((MessageCenterActivity) context).dismissed(view);
		}
		else if (context instanceof  ProfileActivity)
		{
			((ProfileActivity) context).dismissed(view);
		}

		CallCenter.getGameActivity().gotoFriendsBoard(senderProfileId);
	}
}
