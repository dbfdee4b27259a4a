/*
 * Shows a dialog that welcomes the player to a visited store, with the store name, an avatar and
 * the cash, experience and, optionally, energy bonus. Each constructor calls its matching init
 * overload. init first calls bindViews, which inflates the layout, looks up the child views and
 * makes the okay button dismiss the dialog, and then fills those views. An amount of zero hides
 * its icon and label. When every amount is zero, the bonus panel is hidden and the no-bonus panel
 * is shown. The avatar views, the energy views and both panels are null-checked before use.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.model.ProfileAvatar;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class NeighborVisitBonusView extends DialogView
{
    private ImageView avatarImageView;
    /**
     * Alternative to avatarImageView; it is used only when the layout has no plain avatar image.
     */
    private AvatarDisplayView avatarDisplayView;
    private TextView storeNameLabel;

    private ImageView energyImageView;
    /**
     * Holds the per-amount rows; it is swapped with noBonusView depending on whether any amount is
     * nonzero.
     */
    private View showBonusView;
    private View noBonusView;
    
    /**
     * Looked up by tag, so it is null when no view in the layout carries the energyLabel tag.
     */
    private TextView energyLabel;

    private ImageView cashImageView;
    private TextView cashLabel;

    private ImageView experienceImageView;
    private TextView experienceLabel;
    
    /**
     * Variant without energy; any energy views in the layout are left untouched.
     */
    public NeighborVisitBonusView(Context context, String storeName, int cash, int experience, String avatar) {
        super(context);
        this.init(storeName, cash, experience, avatar);
    }

    /**
     * The lookups use three mechanisms: ids resolved by name through ResourceHelper, view tags,
     * and R.id constants. Both init overloads depend on this running before they read any view
     * field.
     */
    private void bindViews() {
        LayoutInflater inflater = S8LayoutInflater.getInflater(this.getContext());
        inflater.inflate(R.layout.neighbor_visit_bonus_view, this, true);

        this.avatarImageView = (ImageView)this.findViewById(ResourceHelper.getId("avatar_image_view"));
        this.avatarDisplayView = (AvatarDisplayView)this.findViewById(ResourceHelper.getId("avatar_display_view"));
        this.storeNameLabel = (TextView)this.findViewById(ResourceHelper.getId("store_name_label"));

        this.energyImageView = (ImageView)this.findViewWithTag("energyImageView");
        this.energyLabel = (TextView)this.findViewWithTag("energyLabel");

        this.cashImageView = (ImageView)findViewById(R.id.cash_image_view);
        this.cashLabel = (TextView)findViewById(R.id.cash_label);

        this.experienceImageView = (ImageView)findViewById(R.id.experience_image_view);
        this.experienceLabel = (TextView)findViewById(R.id.experience_label);
        
        this.noBonusView = findViewById(R.id.no_bonus_view);
        this.showBonusView = findViewById(R.id.show_bonus_view);
        
        View okayButton = findViewById(R.id.okay_button);
        // The okay button is the only way this class closes the dialog.
        okayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NeighborVisitBonusView.this.dismiss();
            }
        });
    }

    /**
     * The cash and experience amounts decide which rows and which panel are visible; storeName is
     * shown inside a fixed welcome sentence.
     */
    private void init(String storeName, int cash, int experience, String avatar) {
        this.bindViews();
        
        // The plain image takes precedence. Otherwise the avatar string is parsed with
        // ProfileAvatar.profileAvatarFromJson and drawn by the display view. If neither view
        // exists, no avatar is shown.
        if (this.avatarImageView != null) {
            this.avatarImageView.setImageResource(ImageUtilExtensions.avatarProfileImageWithAvatar(avatar));
        } else if (this.avatarDisplayView != null) {
            ProfileAvatar profileAvatar = ProfileAvatar.profileAvatarFromJson(avatar);
            this.avatarDisplayView.setupWithAvatar(profileAvatar);
        }
        
        this.storeNameLabel.setText("Welcome to " + storeName + "!");
        this.cashLabel.setText(StringUtil.stringWithAmount(cash));
        this.experienceLabel.setText(StringUtil.stringWithAmount(experience));

        // For example, with cash 0 and experience 25 the cash icon and label are removed, while
        // the bonus panel stays visible because experience is nonzero.
        if (cash == 0) {
            this.cashImageView.setVisibility(View.GONE);
            this.cashLabel.setVisibility(View.GONE);
        }

        if (experience == 0) {
            this.experienceImageView.setVisibility(View.GONE);
            this.experienceLabel.setVisibility(View.GONE);
        }

        // The panels are switched only when both amounts are zero, so the dialog never shows an
        // empty bonus panel.
        if (cash == 0 && experience == 0) {
            if (this.showBonusView != null) {
                this.showBonusView.setVisibility(View.GONE);
            }
            if (this.noBonusView != null) {
                this.noBonusView.setVisibility(View.VISIBLE);
            }
        } else {
            if (this.showBonusView != null) {
                this.showBonusView.setVisibility(View.VISIBLE);
            }
            if (this.noBonusView != null) {
                this.noBonusView.setVisibility(View.GONE);
            }
        }
   
    }

    /**
     * Variant that also reports an energy amount.
     */
    public NeighborVisitBonusView(Context context, String storeName, int energy, int cash, int experience, String avatar) {
        super(context);
        this.init(storeName, energy, cash, experience, avatar);
    }

    private void init(String storeName, int energy, int cash, int experience, String avatar) {
        this.bindViews();
        
        if (this.avatarImageView != null) {
            this.avatarImageView.setImageResource(ImageUtilExtensions.avatarProfileImageWithAvatar(avatar));
        } else if (this.avatarDisplayView != null) {
            ProfileAvatar profileAvatar = ProfileAvatar.profileAvatarFromJson(avatar);
            this.avatarDisplayView.setupWithAvatar(profileAvatar);
        }

        this.storeNameLabel.setText("Welcome to " + storeName + "!");

        // The energy views are optional, so the text is set only when the label exists.
        if (this.energyLabel != null) {
            this.energyLabel.setText(StringUtil.stringWithAmount(energy));
        }
        
        this.cashLabel.setText(StringUtil.stringWithAmount(cash));
        this.experienceLabel.setText(StringUtil.stringWithAmount(experience));

        // Both energy views are hidden only when the label is present.
        if (energy == 0) {
            if (this.energyLabel != null) {
                this.energyImageView.setVisibility(View.GONE);
            }
            if (this.energyLabel != null) {
                this.energyLabel.setVisibility(View.GONE);
            }
        }
        
        if (cash == 0) {
            this.cashImageView.setVisibility(View.GONE);
            this.cashLabel.setVisibility(View.GONE);
        }

        if (experience == 0) {
            this.experienceImageView.setVisibility(View.GONE);
            this.experienceLabel.setVisibility(View.GONE);
        }

        // For example, energy 5 with cash and experience both 0 still shows the bonus panel, now
        // with only the energy row. All three must be 0 for the no-bonus panel to appear.
        if (cash == 0 && experience == 0 && energy == 0) {
            if (this.showBonusView != null) {
                this.showBonusView.setVisibility(View.GONE);
            }
            if (this.noBonusView != null) {
                this.noBonusView.setVisibility(View.VISIBLE);
            }
        } else {
            if (this.showBonusView != null) {
                this.showBonusView.setVisibility(View.VISIBLE);
            }
            if (this.noBonusView != null) {
                this.noBonusView.setVisibility(View.GONE);
            }
        }
    }

}
