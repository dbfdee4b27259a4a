/*
 * Builds and fills one market tile for a single item. The constructor looks up the child views by
 * id. setup(Object) lets the base class bind the item, then sets each label's text, icon and
 * visibility from the item's fields and the RootAppBase story flags. A tap runs itemButtonPressed,
 * which first runs canAffordItem and then routes the purchase to static MarketActivityBase calls
 * or to the current MarketActivity. Nearly every view is null-checked before use, so layouts that
 * lack some children still work, and setup returns early when no item is bound.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.StringUtil;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.S8ImageButton;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.MarketActivityBase;
import com.belratix.dolphin.model.GameContextBase;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.model.UserItemMastery;
import com.belratix.dolphin.utilities.DialogManager;

import java.util.List;
import java.util.Locale;

// This class represents a single item shown in the market
public class MarketItemView extends MarketItemViewBase
{
    protected boolean isGift = false;
    protected boolean hasPopulation = false;
    protected boolean hasHappiness = false;

    /**
     * Child views used by setup. findViewById returns null for an id missing from the hierarchy,
     * and every use below checks for null, so a missing child just skips its step.
     */
    protected ImageView saleImageView;
    protected View messageOverlayView;
    protected TextView messageOverlayLabel;
    protected ImageView newImageView;
    protected ImageView populationImageView;
    protected TextView populationLabel;
    protected ImageView happinessImageView;
    protected TextView happinessLabel;
    protected TextView harvestTime;
    protected TextView harvestTimeLabel;
    protected ImageView harvestTimeClock;
    protected TextView experienceLabel;
    protected ImageView experienceImage;
    protected TextView extraInfoLabel;
    protected TextView costLabel;
    protected TextView incomeLabel;
    protected ImageView costImage;
    protected TextView timeLeftLabel;
    protected ImageView limitedTimeOverlay;
    protected ImageView incomeImage;
    protected View costView;
    protected ImageButton constructableInfoButton;

    public MarketItemView(Context context)
    {
        super(context);

        // These lookups run after super(context), so they search the hierarchy that exists once
        // the base constructor returns.
        harvestTime = (TextView) findViewById(R.id.harvest_time);
        harvestTimeLabel = (TextView) findViewById(R.id.harvest_time_label);
        harvestTimeClock = (ImageView) findViewById(R.id.timer_image);
        experienceLabel = (TextView) findViewById(R.id.experience_label);
        // Resolved by resource name at runtime through ResourceHelper, not through a generated
        // R.id constant, so a layout without this name gives a null view.
        experienceImage = (ImageView) findViewById(ResourceHelper.getId("experience_image"));
        extraInfoLabel = (TextView) findViewById(R.id.extra_info_label);
        costLabel = (TextView) findViewById(R.id.cost_label);
        incomeLabel = (TextView) findViewById(R.id.income_label);
        costImage = (ImageView) findViewById(R.id.cost_image);
        timeLeftLabel = (TextView) findViewById(R.id.time_left_label);
        limitedTimeOverlay = (ImageView) findViewById(R.id.limited_time_overlay);
        incomeImage = (ImageView) findViewById(R.id.income_image);
        costView = findViewById(R.id.cost_view);
        saleImageView = (ImageView) findViewById(R.id.sale_image_view);
        constructableInfoButton = (ImageButton) findViewById(R.id.constructable_info_button);
        // The click listener is attached only when the layout has the info button, and it hands
        // off to constructableInfoButtonPressed.
        if (constructableInfoButton != null)
        {
            constructableInfoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MarketItemView.this.constructableInfoButtonPressed();
                }
            });
        }

        messageOverlayView = findViewById(ResourceHelper.getId("message_overlay_view"));
        messageOverlayLabel = (TextView) findViewById(ResourceHelper.getId("message_overlay_label"));

        newImageView = (ImageView)findViewById(ResourceHelper.getId("new_image_view"));
    }

    /**
     * Asks TutorialParser whether this item's id is allowed right now. When it is not, the button
     * is disabled and given the lower alpha, so the tile looks dimmed and ignores taps.
     */
    public void adaptButtonEnabledState()
    {
        boolean allowed = TutorialParser.instance().categoryAllowed(this.item.id);
        if (allowed)
        {
            this.itemButton.setEnabled(true);
            this.itemButton.setAlpha(255);
        }
        else
        {
            this.itemButton.setEnabled(false);
            this.itemButton.setAlpha(128);
        }
    }

    /**
     * Checks favor first, then cash, then level, and stops at the first failure. For example,
     * favorCost 5 with favorAmount 3 shows the insufficient-FP dialog and returns false without
     * ever comparing cash. The first two failures show a dialog as a side effect, so calling this
     * is not a silent query.
     */
    public boolean canAffordItem()
    {
        GameContextBase context = GameContext.instance();
        if (this.item.favorCost > context.userInfo.favorAmount)
        {
            DialogManager.instance().showDialog(this.getContext(), "dialogInsufficientFP");
            return false;
        }
        else if (this.item.cost > context.userInfo.cash)
        {
            DialogManager.instance().showInsufficientCashDialog(this.getContext(), this.item.id);
            return false;
        }
        else if (this.item.minLevel > context.userInfo.getLevel() && !this.item.isUnlocked())
        {
            Log.d("Storm8", "Should be unreachable");

            return false;
        }
        return true;
    }

    /**
     * Fills the item name into the constructable_info_message string with Locale.ENGLISH
     * formatting and shows the result as a success-message overlay.
     */
    public void constructableInfoButtonPressed()
    {
        ViewUtil.showOverlay(MessageDialogView.getViewWithSuccessMessage(this.getContext(), String.format(Locale.ENGLISH, getResources().getString(R.string.constructable_info_message), this.item.name)));
    }

    /**
     * Picks the tile background used by setup when the item is not on sale. With ZOO2_STORY the
     * drawable is looked up by name through ResourceHelper; otherwise the fixed thumbnail_backgr
     * resource is used.
     */
    public int getBackgroundImageId()
    {
        if (RootAppBase.ZOO2_STORY())
        {
            return ResourceHelper.getDrawable("thumbnail_backgr_animal");
        }
        return R.drawable.thumbnail_backgr;
    }

    /**
     * Supplies the layout resource to the base view.
     */
    @Override
    protected int getLayout()
    {
        return R.layout.market_item_view;
    }

    /**
     * If canAffordItem fails, its dialog has already been shown and the tap ends here, before the
     * sound plays. Otherwise the tap sound plays, the tutorial arrow is hidden, and rewardType
     * picks the action.
     */
    @Override
    protected void itemButtonPressed(final View v)
    {
        if (!this.canAffordItem())
            return;

        this.playTapSound();

        // The arrow is hidden only when the current activity is a MarketActivity; any other
        // activity skips this step.
        if (AppBase.instance().currentActivity() instanceof MarketActivity)
            ((MarketActivity)AppBase.instance().currentActivity()).hideTutorialArrow();

        int rewardType = this.item.rewardType;

        // rewardType 3 passes the item's favorCost to fertilizerSelected; type 4 calls
        // fertilizeAll with no argument.
        if (rewardType == 3)
        {
            MarketActivityBase.fertilizerSelected(this.item.favorCost);
        }
        else if (rewardType == 4)
        {
            MarketActivityBase.fertilizeAll();
        }
        else if (rewardType == 6)
        {
            if (this.item.id == GameContext.instance().appConstants.gatherAllAnimalsTreesItemId)
            {
                if (AppBase.instance().currentActivity() instanceof MarketActivity)
                {
                    MarketActivity activity = (MarketActivity) AppBase.instance().currentActivity();
                    activity.gatherAllAnimalsTrees();
                }
            }
            else
            {
                if (AppBase.instance().currentActivity() instanceof MarketActivity)
                {
                    ((MarketActivity)AppBase.instance().currentActivity()).itemSelected(this.item.id);
                }
            }
        }
        else if (rewardType == 5)
        {
            MarketActivityBase.buyCrate(this.item.id);
        }
        else
        {
            // For any other rewardType, a width of 0 buys the item at once through buyItem. A
            // nonzero width, such as width 2, goes to the activity's itemSelected instead.
            if (this.item.width == 0)
            {
                MarketActivityBase.buyItem(this.item.id);
            }
            else
            {
                if (AppBase.instance().currentActivity() instanceof MarketActivity)
                {
                    ((MarketActivity)AppBase.instance().currentActivity()).itemSelected(this.item.id);
                }
            }
        }
    }

    /**
     * Gate for the whole sale-background block at the end of setup. Returning false skips that
     * block, so the background and sale badge keep whatever state they already had.
     */
    public boolean canBeOnSale()
    {
        return true;
    }

    protected float getLeftPadding()
    {
        return 12.0F;
    }

    /**
     * Calls the base setup first and only then reads this.item, so the base call must bind the
     * item before any of the steps below. A null item leaves every view untouched.
     */
    @Override
    public void setup(Object obj)
    {
        super.setup(obj);

        if (this.item == null)
            return;

        this.adaptButtonEnabledState();

        if (this.incomeLabel != null)
        {
            // Sets a default income text with a " Coins" suffix. Later branches overwrite it or
            // hide the label whenever income or food applies.
            this.incomeLabel.setText("+" + StringUtil.stringWithAmount(this.item.income) + " Coins");
        }
        if (this.item != null && this.item.maturity > 0)
        {
            if (this.harvestTime != null)
            {
                this.harvestTime.setVisibility(View.VISIBLE);
            }
            if (this.harvestTimeClock != null)
            {
                this.harvestTimeClock.setVisibility(View.VISIBLE);
            }
            if (this.harvestTimeLabel != null)
            {
                this.harvestTimeLabel.setVisibility(View.VISIBLE);
            }

            // Assumes maturityStrings returns at least two entries: index 0 goes to harvestTime
            // and index 1 to harvestTimeLabel.
            List<String> strings = this.item.maturityStrings();
            if (this.harvestTime != null)
            {
                this.harvestTime.setText(strings.get(0));
            }
            if (this.harvestTimeLabel != null)
            {
                this.harvestTimeLabel.setText(strings.get(1));
            }
            if (this.harvestTimeClock != null)
            {
                S8Bitmap.setImageResource(this.harvestTimeClock, R.drawable.thumbnail_timer);
            }
        }
        else
        {
            // Items with no maturity show at most the clock view, reused as an icon: the palette
            // icon for items with variations, or the build icon for items with parts. With
            // neither, all three harvest views are hidden.
            if (this.item.hasVariations())
            {
                if (this.harvestTime != null)
                {
                    this.harvestTime.setVisibility(View.INVISIBLE);
                }
                if (this.harvestTimeClock != null)
                {
                    this.harvestTimeClock.setVisibility(View.VISIBLE);
                }
                if (this.harvestTimeLabel != null)
                {
                    this.harvestTimeLabel.setVisibility(View.INVISIBLE);
                }

                if (this.harvestTimeClock != null)
                {
                    S8Bitmap.setImageResource(this.harvestTimeClock, R.drawable.thumbnail_palette);
                }
            }
            else if (this.item.parts() != null && !this.item.parts().isEmpty() && this.constructableInfoButton == null)
            {
                if (this.harvestTime != null)
                {
                    this.harvestTime.setVisibility(View.INVISIBLE);
                }
                if (this.harvestTimeClock != null)
                {
                    this.harvestTimeClock.setVisibility(View.VISIBLE);
                }
                if (this.harvestTimeLabel != null)
                {
                    this.harvestTimeLabel.setVisibility(View.INVISIBLE);
                }

                if (this.harvestTimeClock != null)
                {
                    S8Bitmap.setImageResource(this.harvestTimeClock, R.drawable.thumbnail_build);
                }
            }
            else
            {
                if (this.harvestTime != null)
                {
                    this.harvestTime.setVisibility(View.INVISIBLE);
                }
                if (this.harvestTimeClock != null)
                {
                    this.harvestTimeClock.setVisibility(View.INVISIBLE);
                }
                if (this.harvestTimeLabel != null)
                {
                    this.harvestTimeLabel.setVisibility(View.INVISIBLE);
                }
            }
        }
        // A positive favorCost wins even if cash cost is also set: the tile then shows the gem
        // icon and the favor amount. Otherwise it shows the coin icon and the cash cost.
        if (this.item.favorCost > 0)
        {
            if (this.costImage != null)
            {
                S8Bitmap.setImageResource(this.costImage, R.drawable.gem_xsmall);
            }
            if (this.costLabel != null)
            {
                this.costLabel.setText(StringUtil.stringWithAmount(this.item.favorCost));
            }
        }
        else
        {
            if (this.costImage != null)
            {
                S8Bitmap.setImageResource(this.costImage, R.drawable.coins_xsmall);
            }
            if (this.costLabel != null)
            {
                this.costLabel.setText(StringUtil.stringWithAmount(this.item.cost));
            }
        }
        // Shows experience and harvest experience added together. For example, experience 10 and
        // harvestExperience 5 give "+15" under RPG_STORY, "Bonus +15 XP" under ANIMAL_STORY, and
        // "+15 XP" by default. Only the FARM_STORY format goes through stringWithAmount.
        if (this.item.experience + this.item.harvestExperience > 0)
        {
            if (this.experienceLabel != null)
            {
                this.experienceLabel.setVisibility(View.VISIBLE);
                if (RootAppBase.RPG_STORY())
                {

                    String rewardText = String.format(Locale.ENGLISH, "+%d", this.item.experience + this.item.harvestExperience);
                    this.experienceLabel.setText(rewardText);
                }
                else if (RootAppBase.ANIMAL_STORY())
                {
                    String rewardText = String.format(Locale.ENGLISH, "Bonus +%d XP", this.item.experience + this.item.harvestExperience);
                    this.experienceLabel.setText(rewardText);
                }
                else if (RootAppBase.FARM_STORY())
                {
                    String rewardText = String.format(Locale.ENGLISH, "+%s XP", StringUtil.stringWithAmount(this.item.experience + this.item.harvestExperience));
                    this.experienceLabel.setText(rewardText);
                }
                else
                {
                    String rewardText = String.format(Locale.ENGLISH, "+%d XP", this.item.experience + this.item.harvestExperience);
                    this.experienceLabel.setText(rewardText);
                }
            }
            if (this.experienceImage != null)
            {
                this.experienceImage.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if (this.experienceLabel != null)
            {
                this.experienceLabel.setVisibility(View.INVISIBLE);
            }
            // With no experience the label is always hidden, but the image is hidden only under
            // RPG_STORY. In other flavors the image keeps its current visibility.
            if (RootAppBase.RPG_STORY())
            {
                if (this.experienceImage != null)
                {
                    this.experienceImage.setVisibility(View.INVISIBLE);
                }
            }
        }
        if (this.item.income > 0 || this.item.food > 0)
        {
            // Under CITY_STORY or EMPIRE_STORY the income views are shown only for contract items;
            // every other flavor shows them for any item with income or food.
            if (!(RootAppBase.CITY_STORY() || RootAppBase.EMPIRE_STORY()) || this.item.isContract())
            {
                if (this.incomeLabel != null)
                {
                    this.incomeLabel.setVisibility(View.VISIBLE);
                }
                if (this.incomeImage != null)
                {
                    this.incomeImage.setVisibility(View.VISIBLE);
                }
                if (RootAppBase.BAKERY_STORY())
                {
                    if (this.incomeLabel != null)
                    {
                        // Income is scaled by the item's mastery multiplier, and the cast to long
                        // truncates the result. For example, 1.5 × 100 gives "+150", while 1.5 ×
                        // 33 = 49.5 gives "+49".
                        this.incomeLabel.setText("+" + StringUtil.stringWithAmount((long) (UserItemMastery.incomeMultiplier(this.item.id) * this.item.income)));
                    }
                }
                else if (RootAppBase.ZOO_STORY())
                {
                    // Under ZOO_STORY a service building hides the income and harvest views. It
                    // uses extraInfoLabel instead: a population of 4 gives "+4 Animal" and
                    // "Exhibits Allowed" on a second line.
                    if (this.item.isServiceBuilding())
                    {
                        if (this.incomeLabel != null)
                        {
                            this.incomeLabel.setVisibility(View.GONE);
                        }
                        if (this.incomeImage != null)
                        {
                            this.incomeImage.setVisibility(View.GONE);
                        }
                        if (this.harvestTimeLabel != null)
                        {
                            this.harvestTimeLabel.setVisibility(View.GONE);
                        }
                        if (this.harvestTime != null)
                        {
                            this.harvestTime.setVisibility(View.GONE);
                        }
                        if (this.harvestTimeClock != null)
                        {
                            this.harvestTimeClock.setVisibility(View.GONE);
                        }
                        if (this.extraInfoLabel != null)
                        {
                            this.extraInfoLabel.setVisibility(View.VISIBLE);

                            String animals = "+" + StringUtil.stringWithAmount(this.item.population) + " Animal";
                            String rewardText = String.format(Locale.ENGLISH, "%s\nExhibits Allowed", animals);
                            this.extraInfoLabel.setText(rewardText);
                        }
                    }
                    else if (!this.item.isCrop() && !this.item.isTree())
                    {
                        if (this.incomeLabel != null)
                        {
                            this.incomeLabel.setText("+" + StringUtil.stringWithAmount((long) (UserItemMastery.incomeMultiplier(this.item.id) * this.item.income)));
                        }

                        if (this.incomeImage != null)
                        {
                            S8Bitmap.setImageResource(this.incomeImage, R.drawable.coins_xsmall);
                        }
                    }
                    else
                    {
                        if (this.incomeLabel != null)
                        {
                            this.incomeLabel.setText("+" + StringUtil.stringWithAmount((long) (UserItemMastery.incomeMultiplier(this.item.id) * this.item.food)));
                        }

                        if (this.incomeImage != null)
                        {
                            S8Bitmap.setImageResource(this.incomeImage, ResourceHelper.getDrawable("food_xsmall"));
                        }
                    }
                }
                else
                {
                    // The default flavor keeps the " Coins" suffix on the scaled income.
                    if (this.incomeLabel != null)
                    {
                        this.incomeLabel.setText("+" + StringUtil.stringWithAmount((long) (UserItemMastery.incomeMultiplier(this.item.id) * this.item.income)) + " Coins");
                    }
                }
            }
            else // hides income label
            {
                if (this.incomeLabel != null)
                {
                    this.incomeLabel.setVisibility(View.GONE);
                }
                if (this.incomeImage != null)
                {
                    this.incomeImage.setVisibility(View.GONE);
                }
            }
            // Under RPG_STORY this runs after the branches above and replaces the label text with
            // scaled income without a suffix. It does this even when the label was just hidden.
            if (RootAppBase.RPG_STORY())
            {
                if (this.incomeLabel != null)
                {
                    this.incomeLabel.setText("+" + StringUtil.stringWithAmount((long) (UserItemMastery.incomeMultiplier(this.item.id) * this.item.income)));
                }
            }
        }
        else
        {
            // With neither income nor food, both income views are removed from the layout with
            // GONE, not just made invisible.
            if (this.incomeLabel != null)
            {
                this.incomeLabel.setVisibility(View.GONE);
            }
            if (this.incomeImage != null)
            {
                this.incomeImage.setVisibility(View.GONE);
            }
        }

        // Both stat groups are hidden first, and then at most one is shown: population first, then
        // happiness, then energy. The energy case reuses the population views, so energy 20 shows
        // "+20 Max".
        if (this.populationLabel != null)
        {
            this.populationLabel.setVisibility(View.INVISIBLE);
        }
        if (this.populationImageView != null)
        {
            this.populationImageView.setVisibility(View.INVISIBLE);
        }
        if (this.happinessLabel != null)
        {
            this.happinessLabel.setVisibility(View.INVISIBLE);
        }
        if (this.happinessImageView != null)
        {
            this.happinessImageView.setVisibility(View.INVISIBLE);
        }

        if (this.item.population > 0)
        {
            if (this.populationLabel != null)
            {
                this.populationLabel.setText(StringUtil.stringWithAmount(this.item.population));
            }
            if (this.populationLabel != null)
            {
                this.populationLabel.setVisibility(View.VISIBLE);
            }
            if (this.populationImageView != null)
            {
                this.populationImageView.setVisibility(View.VISIBLE);
            }
        }
        else if (this.item.happiness > 0)
        {
            if (this.happinessLabel != null)
            {
                this.happinessLabel.setText(StringUtil.stringWithAmount(this.item.happiness));
            }

            if (this.happinessLabel != null)
            {
                this.happinessLabel.setVisibility(View.VISIBLE);
            }

            if (this.happinessImageView != null)
            {
                this.happinessImageView.setVisibility(View.VISIBLE);
            }
        }
        else if (this.item.energy > 0)
        {
            if (this.populationLabel != null)
            {
                this.populationLabel.setText("+" + this.item.energy + " Max");
            }
            if (this.populationLabel != null)
            {
                this.populationLabel.setVisibility(View.VISIBLE);
            }
            if (this.populationImageView != null)
            {
                this.populationImageView.setVisibility(View.VISIBLE);
            }
        }

        // This runs after the zoo service-building text is set. A minGroupSize above 1 overwrites
        // that text. Otherwise the label is hidden and then shown again for zoo service buildings,
        // which keeps their animal text.
        if (extraInfoLabel != null)
        {
            if (this.item != null && this.item.minGroupSize > 1)
            {
                this.extraInfoLabel.setVisibility(View.VISIBLE);
                // The item itself is one member of the group, so the count is minGroupSize minus
                // one. Size 3 gives "2 neighbors required" and size 2 gives "1 neighbor required".
                int numberOfNeighbors = this.item.minGroupSize - 1;
                String neighbors = numberOfNeighbors > 1 ? " neighbors" : " neighbor";
                this.extraInfoLabel.setText(numberOfNeighbors + neighbors + " required");
            }
            else
            {
                this.extraInfoLabel.setVisibility(View.GONE);
                if (RootAppBase.ZOO_STORY())
                {
                    if (this.item.isServiceBuilding())
                    {
                        this.extraInfoLabel.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        if (this.newImageView != null)
        {
            // Featured items show the new badge; all others hide it while keeping its space.
            if (this.item.featured)
            {
                this.newImageView.setVisibility(View.VISIBLE);
            }
            else
            {
                this.newImageView.setVisibility(View.INVISIBLE);
            }
        }

        // The time-left text is read once from getTimeLeft while setup runs and is not refreshed
        // here. Items with no expiry remove both the overlay and the label.
        if (this.item.expiryTime > 0)
        {
            if (this.limitedTimeOverlay != null)
            {
                this.limitedTimeOverlay.setVisibility(View.VISIBLE);
            }
            if (this.timeLeftLabel != null)
            {
                this.timeLeftLabel.setText(this.item.getTimeLeft());
                this.timeLeftLabel.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if (this.limitedTimeOverlay != null)
            {
                this.limitedTimeOverlay.setVisibility(View.GONE);
            }
            if (this.timeLeftLabel != null)
            {
                this.timeLeftLabel.setVisibility(View.GONE);
            }
        }

        // The sale and flavor backgrounds go on itemButtonBackgr when the layout has one, and on
        // itemButton otherwise.
        S8ImageButton bkg = this.itemButtonBackgr != null ? this.itemButtonBackgr : this.itemButton;

        if (this.canBeOnSale())
        {
            boolean onSale = false;
            // Scans the sale list for this item's id. The first match sets the sale background,
            // shows the sale badge and stops the scan.
            for (Integer saleItem : GameContext.instance().saleItems())
            {
                if (this.item.id == saleItem)
                {
                    S8Bitmap.setBackgroundResource(bkg, R.drawable.thumbnail_backgr_sale);
                    onSale = true;
                    if (this.saleImageView != null)
                    {
                        this.saleImageView.setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }
            // Not on sale: the background is chosen per flavor. ZOO_STORY and the default flavor
            // use getBackgroundImageId. PETSHOP_STORY clears the background with resource 0.
            // CRIME_STORY picks one drawable for category 12 and another for the rest. The bakery,
            // restaurant, fashion and farm flavors leave the background as it is.
            if (!onSale)
            {
                if (RootAppBase.ZOO_STORY())
                {
                    S8Bitmap.setBackgroundResource(bkg, this.getBackgroundImageId());
                }
                else if (RootAppBase.PETSHOP_STORY())
                {
                    bkg.setBackgroundResource(0);
                } else if (RootAppBase.CRIME_STORY()) {
                    if (this.item.category == 12) {
                        S8Bitmap.setBackgroundResource(bkg, ResourceHelper.getDrawable("thumbnail_backgr_equipment"));
                    } else {
                        S8Bitmap.setBackgroundResource(bkg, R.drawable.thumbnail_backgr);
                    }
                }
                else if (RootAppBase.BAKERY_STORY())
                {
                }
                else if (RootAppBase.RESTAURANT_STORY())
                {

                }
                else if (RootAppBase.FASHION_STORY() || RootAppBase.FARM_STORY())
                {

                }
                else
                {
                    S8Bitmap.setBackgroundResource(bkg, this.getBackgroundImageId());
                }

                // The sale badge is hidden explicitly here because the loop above only ever shows
                // it.
                if (this.saleImageView != null)
                {
                    this.saleImageView.setVisibility(View.INVISIBLE);
                }
            }
        }

        // The info button is shown only for constructable items and is removed from the layout
        // with GONE for all others.
        if (this.constructableInfoButton != null)
        {
            this.constructableInfoButton.setVisibility(this.item.isConstructable() ? View.VISIBLE : View.GONE);
        }
    }
}
