/*
 * Runs a multi-step rate-us dialog whose single layout is reshaped by changeStep, with each step's
 * show method setting which views are visible. The usual path starts by asking whether the player
 * enjoys the game. It then moves to a star rating or a feedback request, and ends on a reward
 * screen whose claim button grants the item and closes the dialog. A 5-star rating or a feedback
 * tap goes through redirectApp to the configured action or support URL; a lower rating is only
 * reported through StormApi. Instances are meant to come from getView, which sets the context, the
 * reward id and the first step.
 */
package com.belratix.base.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.activity.MarketActivityBase;
import com.belratix.dolphin.model.ItemBase;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.utilities.ImageUtilExtensions;

public class RateUsDialogView extends DialogView {
    /**
     * Star resource names in order: index i is the star for rating i + 1, and the list lines up
     * with the five slots of starButtons.
     */
    private static final String[] STAR_BUTTON_IDS = {
            "star_button_1",
            "star_button_2",
            "star_button_3",
            "star_button_4",
            "star_button_5"
    };
    private Context context;
    private String action;
    private String supportUrl;

    /**
     * Template components
     */
    private ImageView headerImageView;
    private ImageView contentImageView;
    private TextView contextTextView;
    private TextView contextInfoTextView;
    private Button cancelButton;
    private Button confirmButton;
    private ImageView avatarImageView;
    private LinearLayout starsLayout;
    private ImageButton[] starButtons = new ImageButton[5];
    private TextView redirectTextView;
    private ImageView feedbackContentImageView;
    private TextView feedbackInfoTextView;
    private Button feedbackButton;
    private S8ImageView rewardImageView;
    private Button claimButton;
    private ImageButton closeButton;

    /** Dialog View modifiers */
    private DialogStep currentStep;
    /**
     * Stays 0 until a star is tapped, then holds 1 to 5.
     */
    private int userRating = 0;
    private int rewardId;

    public RateUsDialogView(Context context) {
        super(context);
        // Inflating with attachToRoot true lets the findViewById lookups below find the layout's
        // views inside this dialog.
        S8LayoutInflater.getInflater(context).inflate(getLayout(), this, true);

        //init the views in the dialog
        headerImageView = findViewById(ResourceHelper.getId("header_image"));
        contentImageView = findViewById(ResourceHelper.getId("content_layout"));
        contextTextView = findViewById(ResourceHelper.getId("content_text_view"));
        contextInfoTextView = findViewById(ResourceHelper.getId("content_info_text_view"));
        cancelButton = findViewById(ResourceHelper.getId("cancel_button"));
        confirmButton = findViewById(ResourceHelper.getId("confirm_button"));
        avatarImageView = findViewById(ResourceHelper.getId("avatar_image_view"));
        starsLayout = findViewById(ResourceHelper.getId("rating_stars_layout"));
        for (int i = 0; i < starButtons.length; i++) {
            starButtons[i] = findViewById(ResourceHelper.getId(STAR_BUTTON_IDS[i]));
            // finalI turns the zero-based index into a rating of 1 to 5.
            int finalI = i + 1;
            starButtons[i].setOnClickListener(v -> {
                userRating = finalI;
                updateStarStates(finalI);
                // Each tap schedules its own check 500 ms later, and that check reads userRating
                // when it fires, so a quick second tap changes the rating used. The first check to
                // run moves to REWARD, and the step test makes the later ones do nothing.
                postDelayed(() -> {
                    if (currentStep == DialogStep.RATE_GAME) {
                        // For example, 5 stars leads to redirectApp, while 3 stars only reports a
                        // rating of 3.
                        getRateUsReward(userRating == 5);
                    }
                }, 500);
            });
        }
        redirectTextView = findViewById(ResourceHelper.getId("redirect_info_text_view"));
        feedbackContentImageView = findViewById(ResourceHelper.getId("feedback_content_layout"));
        feedbackInfoTextView = findViewById(ResourceHelper.getId("feedback_content_info_text_view"));
        feedbackButton = findViewById(ResourceHelper.getId("feedback_button"));
        rewardImageView = findViewById(ResourceHelper.getId("reward_image_view"));
        claimButton = findViewById(ResourceHelper.getId("claim_button"));
        closeButton = findViewById(ResourceHelper.getId("close_button"));

        closeButton.setOnClickListener(v -> dismiss());

        // From the first screen, cancel leads to the feedback step and confirm leads to the star
        // step.
        cancelButton.setOnClickListener(v -> changeStep(DialogStep.FEEDBACK));

        confirmButton.setOnClickListener(v -> changeStep(DialogStep.RATE_GAME));

        feedbackButton.setOnClickListener(v -> getRateUsReward(true));

        claimButton.setOnClickListener(v -> userClaimedReward());
    }

    protected int getLayout() {
        return ResourceHelper.getLayout("rate_us_dialog_view");
    }

    /**
     * This sets up a dialog completely; the constructor alone leaves context unset and shows no
     * step.
     */
    public static RateUsDialogView getView(Context context, String action, String supportUrl, int rewardId, boolean isRewardView) {
        RateUsDialogView view = new RateUsDialogView(context);
        view.init(context, action, supportUrl, rewardId, isRewardView);
        return view;
    }

    private void init(Context context, String action, String supportUrl, int rewardId, boolean isRewardView) {
        this.context = context;
        this.rewardId = rewardId;

        // A reward-only dialog opens at REWARD, with action and supportUrl left null.
        if (isRewardView) {
            changeStep(DialogStep.REWARD);
        } else {
            this.action = action;
            this.supportUrl = supportUrl;
            changeStep(DialogStep.ENJOYING_GAME);
        }
    }

    private void redirectApp() {
        // Unless both an action and a support URL are present, nothing is opened and the dialog is
        // dismissed instead.
        if (this.action == null || this.action.isEmpty() || this.supportUrl == null || this.supportUrl.isEmpty()) {
            dismiss();
            return;
        }
        String target;
        // The rating is appended to the stored action itself: action "x" with rating 5 becomes
        // "x5". On the feedback path no star was tapped, so userRating is 0, giving "x0".
        this.action = String.format("%s%d", this.action, userRating);
        // From the feedback step, the rated action is reported and the support URL is opened; from
        // the star step, the rated action itself is handed to DialogManager.
        if (this.currentStep == DialogStep.FEEDBACK) {
            target = supportUrl;
            StormApi.instance().userRateUsAction(this.action);
        } else {
            target = this.action;
        }

        DialogManager.instance().handleAction(this.context, target);
    }

    /**
     * show the dialog view base on the dialog step
     */
    private void changeStep(DialogStep step) {
        // currentStep is set before the view changes because the delayed star check reads it.
        currentStep = step;
        switch (currentStep) {
            case ENJOYING_GAME:
                showViewForEnjoyingGame();
                break;
            case RATE_GAME:
                showViewForRatingTheGame();
                break;
            case FEEDBACK:
                showViewForFeedback();
                break;
            case REWARD:
                // The reward image is loaded, and the view is marked as seen, before the reward
                // layout is shown.
                updateDialogForReward();
                showViewForReward();
            default:
                break;
        }
    }

    /**
     * redirect if asked, otherwise report the rating, then show the reward
     */
    private void getRateUsReward(boolean redirect) {
        // The redirect or report runs first, and the step then moves to REWARD in every case, even
        // if redirectApp has dismissed the dialog.
        if (redirect) {
            redirectApp();
        } else {
            StormApi.instance().userRateUsAction(
                    String.format("%s%d", this.action, userRating));
        }
        changeStep(DialogStep.REWARD);
    }

    private void playerViewedRewardDialog() {
        // The reward id is stored under rateUsRewardId in the app's preferences file named after
        // the package (mode 0), and stays there until playerClaimedReward removes it.
        SharedPreferences preferences = context.getSharedPreferences(context
                .getApplicationInfo().packageName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("rateUsRewardId", this.rewardId);
        editor.apply();
    }

    private void playerClaimedReward() {
        SharedPreferences preferences = context.getSharedPreferences(context
                .getApplicationInfo().packageName, 0);
        // Removal is skipped when nothing was stored, for example when the reward item had no
        // image path.
        if(preferences.contains("rateUsRewardId")) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove("rateUsRewardId");
            editor.apply();
        }
    }

    /**
     * show the feedback views when user taps on cancel button
     */
    private void showViewForFeedback() {
        headerImageView.setImageResource(R.drawable.header_help_us);

        closeButton.setVisibility(View.VISIBLE);
        contentImageView.setVisibility(View.GONE);
        contextTextView.setVisibility(View.GONE);
        contextInfoTextView.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
        starsLayout.setVisibility(View.GONE);
        redirectTextView.setVisibility(View.GONE);
        feedbackContentImageView.setVisibility(View.VISIBLE);
        feedbackInfoTextView.setVisibility(View.VISIBLE);
        feedbackButton.setVisibility(View.VISIBLE);
        rewardImageView.setVisibility(View.GONE);
        claimButton.setVisibility(View.GONE);

        avatarImageView.setVisibility(View.VISIBLE);
        avatarImageView.setImageResource(R.drawable.rate_us_char_feedback);
    }

    /**
     * show the first step asking whether the user enjoys the game
     */
    private void showViewForEnjoyingGame() {
        headerImageView.setImageResource(R.drawable.header_rate_us);

        closeButton.setVisibility(View.VISIBLE);
        contentImageView.setVisibility(View.VISIBLE);
        contextTextView.setVisibility(View.VISIBLE);
        contextTextView.setText(R.string.rate_us_title_rate);
        contextInfoTextView.setVisibility(View.VISIBLE);
        contextInfoTextView.setText(R.string.rate_us_content_info);
        cancelButton.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.VISIBLE);
        starsLayout.setVisibility(View.GONE);
        redirectTextView.setVisibility(View.GONE);
        feedbackContentImageView.setVisibility(View.GONE);
        feedbackInfoTextView.setVisibility(View.GONE);
        feedbackButton.setVisibility(View.GONE);
        rewardImageView.setVisibility(View.GONE);
        claimButton.setVisibility(View.GONE);

        avatarImageView.setVisibility(View.VISIBLE);
        avatarImageView.setImageResource(R.drawable.rate_us_char_reward);
    }

    /**
     * show the rating stars when user taps on confirm button
     */
    private void showViewForRatingTheGame() {
        // Only the views that differ from the enjoying-game screen are changed, so this step
        // relies on coming from ENJOYING_GAME, whose header, texts and avatar stay in place.
        contextInfoTextView.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
        starsLayout.setVisibility(View.VISIBLE);
        redirectTextView.setVisibility(View.VISIBLE);
    }

    /**
     * show the reward view with the claim button
     */
    private void showViewForReward() {
        headerImageView.setImageResource(R.drawable.header_thank_you);

        // INVISIBLE hides the close button but keeps its space in the layout.
        closeButton.setVisibility(View.INVISIBLE);
        contentImageView.setVisibility(View.VISIBLE);
        contextTextView.setVisibility(View.VISIBLE);
        contextTextView.setText(R.string.rate_us_title_reward);
        contextInfoTextView.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
        starsLayout.setVisibility(View.GONE);
        redirectTextView.setVisibility(View.GONE);
        feedbackContentImageView.setVisibility(View.GONE);
        feedbackInfoTextView.setVisibility(View.GONE);
        feedbackButton.setVisibility(View.GONE);
        rewardImageView.setVisibility(View.VISIBLE);
        claimButton.setVisibility(View.VISIBLE);

        avatarImageView.setVisibility(View.GONE);
    }

    /**
     * select the first newState star buttons
     */
    private void updateStarStates(int newState) {
        // Marks stars 1 to newState as selected, so 3 selects indexes 0 to 2; stars above newState
        // keep whatever state they had.
        for (int i = 0; i < newState; i++) {
            starButtons[i].setSelected(true);
        }
    }

    /**
     * load the reward image and remember that the reward dialog was viewed
     */
    private void updateDialogForReward() {
        ItemBase itemBase = ItemBase.loadById(rewardId);
        // Only an item with a non-empty image path gets its thumbnail shown and the reward id
        // stored; otherwise the reward image stays as it was.
        if (itemBase != null && itemBase.imagePath != null && !itemBase.imagePath.isEmpty()) {
            playerViewedRewardDialog();
            rewardImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(itemBase.imagePath));
        }
    }

    private void userClaimedReward() {
        // The claim button is disabled at once so a second tap before dismissal cannot pass the
        // reward id to buyCrate again.
        claimButton.setEnabled(false);
        MarketActivityBase.buyCrate(true, this.rewardId);
        // The stored reward id is cleared after the claim is handed to MarketActivityBase.
        playerClaimedReward();
        dismiss();
    }

    /**
     * Steps in their usual order; FEEDBACK is the alternative to RATE_GAME after the first screen.
     */
    public enum DialogStep {
        ENJOYING_GAME,
        RATE_GAME,
        FEEDBACK,
        REWARD
    }
}
